package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jidesoft.swing.MultilineLabel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * A JTable cell renderer that is a multiline label showing the multiline string.
 * 
 */
public class MultilineTableCellRenderer extends MultilineLabel implements TableCellRenderer {

    /**
     * One shared empty border, so a focused cell never shows a border.
     */
    private static final Border NO_FOCUS_BORDER = new EmptyBorder(0, 0, 0, 0);
    private static final long serialVersionUID = -8862611138663573463L;
    
    public MultilineTableCellRenderer() {
        setLineWrap(false);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // The color depends on both the selection and whether the table cell is editable.
        boolean editable = table.isCellEditable(row, column);
        // The colour depends on both selection and whether the cell is editable.
        PaceColor.setDefaultColor(table, this, isSelected, editable);
        setFont(table.getFont());
        setBorder(NO_FOCUS_BORDER);
        // Non-String values, including null, show as empty text.
        setText(value instanceof String ? value.toString() : "");
        return this;
    }
    
}
