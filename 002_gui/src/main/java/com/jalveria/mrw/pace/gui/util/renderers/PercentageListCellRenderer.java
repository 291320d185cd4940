/*
 * Shows list entries as text and renders BigDecimal values as a percentage. The value is
 * multiplied by factor, rounded HALF_UP to scale decimals and given a "%" suffix; that text is
 * also the tooltip. A null value shows nullLabel, and any other value keeps the default text.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A renderer that combines a {@link DefaultListCellRenderer} and at the same
 * time can display a BigDecimal as a percentage.
 */
public class PercentageListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;
    private int scale;
    private BigDecimal factor;
    private String nullLabel;

    public PercentageListCellRenderer(int scale, BigDecimal factor,
            String nullLabel) {
        super();
        this.scale = scale;
        this.factor = factor;
        this.nullLabel = nullLabel;
    }

    public PercentageListCellRenderer() {
        this(ResourceUtil.getLabel("Percentage.null"));
    }

    public PercentageListCellRenderer(String nullLabel) {
        // The defaults multiply by 100 with no decimals. So 0.125 becomes 12.5, which rounds
        // HALF_UP to 13 and shows as "13%".
        this(0, new BigDecimal("100"), nullLabel);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        JLabel retval = (JLabel) super.getListCellRendererComponent(list, value,
                index, isSelected, cellHasFocus);
        // The tooltip is cleared first because the same label is reused for every row. Only a
        // BigDecimal row sets a new one.
        retval.setToolTipText(null);

        if (value == null) {
            retval.setText(nullLabel);
        }
        if (value instanceof BigDecimal) {
            BigDecimal percentage = ((BigDecimal) value).multiply(factor);
            percentage = percentage.setScale(scale, RoundingMode.HALF_UP);
            String plainString = percentage.toPlainString() + "%";
            retval.setToolTipText(plainString);
            retval.setText(plainString);
        }
        return retval;
    }
}
