package com.jalveria.mrw.pace.gui.util.renderers;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * List cell renderer that shows the given text for null and renders other values as usual.
 */
public class SimpleNullLabelListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    private final String nullLabel;

    /**
     * @param nullLabel the (already translated) text shown for null
     */
    public SimpleNullLabelListCellRenderer(String nullLabel) {
        this.nullLabel = nullLabel;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value == null) {
            label.setText(nullLabel);
        }
        return label;
    }
}
