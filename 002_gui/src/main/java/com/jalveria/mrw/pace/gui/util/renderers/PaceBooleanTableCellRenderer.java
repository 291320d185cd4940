package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.PaceColor;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a Boolean as a centred check box in the colours of {@link PaceColor}; null shows
 * unchecked.
 */
public class PaceBooleanTableCellRenderer extends JCheckBox implements TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private static final Border NO_FOCUS_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);

    public PaceBooleanTableCellRenderer() {
        super();
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /**
     * The border is reset on every call, so the border of an alterer does not nest.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setSelected(Boolean.TRUE.equals(value));
        setBorder(NO_FOCUS_BORDER);
        PaceColor.setDefaultColor(table, this, isSelected, table.isCellEditable(row, column));
        return this;
    }
}
