/*
 * Renders a table cell with the default renderer, then gives the label one of two component names,
 * one for an empty value and one for any other value. ResourceUtil.initComponent then applies
 * whatever settings belong to that name.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class NotEmptyTableCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    private String emptyName;
    private String notEmptyName;

    public NotEmptyTableCellRenderer(String emptyName, String notEmptyName) {
        super();
        this.emptyName = emptyName;
        this.notEmptyName = notEmptyName;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel retval = (JLabel) super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);
        // Only null or a List of size zero counts as empty. Any other object, such as an empty
        // string or a non-List collection, gets notEmptyName.
        if (value == null) {
            retval.setName(emptyName);
        } else {
            if (value instanceof List<?>) {
                if (((List<?>) value).size() == 0) {
                    retval.setName(emptyName);
                } else {
                    retval.setName(notEmptyName);
                }
            } else {
                retval.setName(notEmptyName);
            }
        }
        // This runs after setName so the initialisation sees the name chosen for this cell. The
        // name is set again on every call because the same label is returned for every cell.
        ResourceUtil.initComponent(retval);
        return retval;
    }

}
