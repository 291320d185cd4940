package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Default table cell renderer in the colours of {@link PaceColor}: an {@link Icon} value is shown
 * as the icon without text, a {@link Date} in the date format of the resources, anything else as
 * its text.
 */
public class PaceDefaultTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    public PaceDefaultTableCellRenderer() {
        super();
    }

    /**
     * Border, icon and tooltip are reset on every call: the alterers of the table put their
     * border around the one found, so a border left from the previous cell would nest.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setFont(table.getFont());
        setBorder(noFocusBorder);
        setIcon(null);
        setToolTipText(null);
        if (value instanceof Icon) {
            setIcon((Icon) value);
            setText("");
        } else if (value instanceof Date) {
            setText(ResourceUtil.formatDate((Date) value));
        } else {
            setValue(value);
        }
        PaceColor.setDefaultColor(table, this, isSelected, table.isCellEditable(row, column));
        return this;
    }
}
