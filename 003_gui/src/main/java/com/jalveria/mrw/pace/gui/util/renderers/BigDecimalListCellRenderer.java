/*
 * Shows list entries as numbers rounded to a fixed scale, with chosen values replaced by fixed
 * labels. The label map is checked first. A BigDecimal with no label is rounded half up and shown
 * as a plain string, also used as its tool tip. Other values keep the default renderer's text.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

public class BigDecimalListCellRenderer extends DefaultListCellRenderer {
    
    private static final long serialVersionUID = 1L;
    private int scale;
    private Map<BigDecimal, String> specialLabels;
    
    public BigDecimalListCellRenderer(int scale, String nullLabel) {
        // A singleton map accepts a null key, so a null entry, such as an empty choice, shows
        // nullLabel.
        this(scale, Collections.<BigDecimal, String>singletonMap(null, nullLabel));
    }
    
    public BigDecimalListCellRenderer(int scale, Map<BigDecimal, String> specialLabels) {
        this.scale = scale;
        this.specialLabels = specialLabels;
    }
    
    public BigDecimalListCellRenderer() {
        // The null label comes from the resource bundle, and scale 0 applies.
        this(ResourceUtil.getLabel("BigDecimal.null"));
    }
    
    public BigDecimalListCellRenderer(String nullLabel) {
        // Scale 0 rounds to whole numbers: 2.5 shows as "3", 2.4 as "2".
        this(0, nullLabel);
    }
    
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        
        JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The same label is reused for every cell, so a tool tip left from an earlier BigDecimal
        // entry has to be cleared.
        listCellRendererComponent.setToolTipText(null);
        
        String specialLabel = specialLabels.get(value);
        if (specialLabel != null) {
            listCellRendererComponent.setText(specialLabel);
        } else if (value instanceof BigDecimal) {
            // With scale 2, 2.345 becomes 2.35; toPlainString avoids exponent form, so 1E+3 at
            // scale 0 shows "1000".
            BigDecimal roundedValue = ((BigDecimal) value).setScale(scale, RoundingMode.HALF_UP);
            String plainString = roundedValue.toPlainString();
            // The tool tip is given only here; other values have none and keep the text from the default renderer.
            listCellRendererComponent.setToolTipText(plainString);
            listCellRendererComponent.setText(plainString);
        }

        return listCellRendererComponent;
    }

}
