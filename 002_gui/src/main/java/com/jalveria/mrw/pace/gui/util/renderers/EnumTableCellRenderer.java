/*
 * Renders an enum cell as a label whose name is built from the enum value and an optional postfix,
 * after which ResourceUtil.initComponent configures the label. Optional horizontal and vertical
 * alignments and a bold "preferred" value are applied on top of the superclass rendering.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.BoldUtil;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;

public class EnumTableCellRenderer extends PaceDefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * Null keeps whatever alignment the superclass renderer produced; the same holds for the
     * vertical alignment.
     */
    private Integer horizontalAlignment;
    private Integer verticalAlignment;
    /**
     * Appended to the enum label name; null appends nothing.
     */
    private String labelPostfix;
    private Enum<?> preferredValue;

    public EnumTableCellRenderer() {
        this(null);
    }

    public EnumTableCellRenderer(Integer horizontalAlignment) {
        this(horizontalAlignment, null, null);
    }

    public EnumTableCellRenderer(Integer horizontalAlignment, Integer verticalAlignment, String labelPostFix) {
        this.horizontalAlignment = horizontalAlignment;
        this.verticalAlignment = verticalAlignment;
        this.labelPostfix = labelPostFix;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel text = (JLabel) super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);
        // The same label comes back for every cell, so each branch must overwrite what the
        // previous cell left: values that are not enums, null included, get empty text.
        if (value instanceof Enum<?>) {
            text.setName(ResourceUtil.getEnumLabelName((Enum) value) + 
                    (labelPostfix == null ? "" : labelPostfix));
            ResourceUtil.initComponent(text);
        } else {
            text.setText("");
        }
        if (horizontalAlignment != null) {
            text.setHorizontalAlignment(horizontalAlignment);
        }
        if (verticalAlignment != null) {
            text.setVerticalAlignment(verticalAlignment);
        }
        // Makes the value that is preferred bold.
        if (preferredValue != null && preferredValue.equals(value))
            BoldUtil.setBold(text);
        else
            BoldUtil.removeBold(text);
        return text;
    }

    /**
     * Specifies the value that will be made bold.
     */
    public void setPreferredValue(Enum<?> preferredValue) {
        // Compared with equals against each rendered value; null turns bolding off. Other cells
        // have bold removed explicitly because the label is shared.
        this.preferredValue = preferredValue;
    }

}
