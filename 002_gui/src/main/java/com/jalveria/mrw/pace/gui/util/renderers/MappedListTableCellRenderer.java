/*
 * Renders list items and table cells by looking up each value's component name in a map and
 * letting ResourceUtil.initComponent configure the label from that name. Table cells go through
 * the list path with a shared dummy list. Selected items are initialized a second time under a
 * ".selected" name, the optimal value is bolded, and the enabled state can follow a parent
 * component.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.BoldUtil;
import com.jalveria.mrw.pace.gui.util.ParentAwareListCellRenderer;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This renderer can be used to render a value of a list or a table cell.
 * The text shown as value for a certain item is fixed. There is a Map of items to the fixed value.
 * 
 * @param <T> the type of the mapped items
 */
public class MappedListTableCellRenderer<T> extends DefaultListCellRenderer implements TableCellRenderer,
        ParentAwareListCellRenderer {

    private static final long serialVersionUID = 1L;
    private Map<T, String> objectNameMap;
    private Component parentComponent;
    /**
     * Shared by all instances so that table cells can be passed through the list renderer; row and
     * column are not used.
     */
    private static final JList<?> DUMMY_LIST = new JList<Object>();
    private T optimalValue;

    public MappedListTableCellRenderer(Map<T, String> objectNameMap) {
        this.objectNameMap = objectNameMap;
    }

    @SuppressWarnings("unchecked")
    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {

        JLabel comp = (JLabel) super.getListCellRendererComponent(list, value,
                index, isSelected, cellHasFocus);

        // The name is reset from the map on every call, so the ".selected" suffix below never
        // accumulates on the reused label.
        comp.setName(objectNameMap.get((T) value));
        ResourceUtil.initComponent(comp);
        if (isSelected) {
            // For example, a mapped name "x" becomes "x.selected", and initComponent is called
            // again with true.
            comp.setName(comp.getName() + ".selected");
            ResourceUtil.initComponent(comp, true);
        }
        // Taken after initialization so the tooltip matches the text that was just set.
        comp.setToolTipText(comp.getText());

        // The label is reused, so bold must be removed for every value that is not the optimal
        // one.
        if (optimalValue != null && optimalValue.equals(value))
            BoldUtil.setBold(comp);
        else
            BoldUtil.removeBold(comp);
        
        if (parentComponent != null) {
            // Without a parent, the enabled state is left as the superclass set it.
            comp.setEnabled(parentComponent.isEnabled());
        }
        
        return comp;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Table focus is passed on as list-cell focus and the index is always 0.
        return getListCellRendererComponent(DUMMY_LIST, value, 0, isSelected,
                hasFocus);
    }

    @Override
    public void setParentComponent(Component parentComponent) {
        this.parentComponent = parentComponent;
    }

    /**
     * Null turns bolding off.
     */
    public void setOptimalValue(T optimalValue) {
        this.optimalValue = optimalValue;
    }

}
