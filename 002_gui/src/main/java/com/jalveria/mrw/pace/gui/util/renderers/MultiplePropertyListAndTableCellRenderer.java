package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Renders multiple properties of a certain element as one string.
 * 
 */
public class MultiplePropertyListAndTableCellRenderer extends
        PaceDefaultListCellRenderer implements TableCellRenderer {

    private static final long serialVersionUID = 1L;
    private String nullValue;
    private String[] propertyNames;
    private String separator;
    private Component parent;
    private boolean renderAsEmptyWhenDisabled = true;
    /**
     * The table path renders through the list method with this shared list. Its enabled state
     * applies when no parent is set.
     */
    private static final JList<?> DUMMY_LIST = new JList<Object>();

    /**
     * 
     * @param clazz
     *            The class of the element that is rendered.
     * @param propertyNames
     *            The properties of the element to render
     * @param separator
     *            separater to be used to combine the property values into 1
     *            string
     * @param nullValue
     *            label that will be shown when all properties values are
     *            <code>null</code>
     */
    public MultiplePropertyListAndTableCellRenderer(Class<?> clazz,
            String[] propertyNames, String separator, String nullValue) {
        // The array is copied, so later changes to the caller's array have no effect.
        this.propertyNames = propertyNames.clone();
        this.separator = separator;
        // nullValue is a resource key that is resolved once, here.
        this.nullValue = ResourceUtil.getLabel(nullValue);
    }

    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {

        JLabel comp = (JLabel) super.getListCellRendererComponent(list, value,
                index, isSelected, cellHasFocus);

        // The enabled state is taken from the parent component if one is set, otherwise from the list.
        boolean isEnabled; 
        if (parent != null) {
            isEnabled = parent.isEnabled();
        } else {
            isEnabled = list.isEnabled();
        }
        
        // Null and blank values are skipped, and the others are trimmed. For example, properties
        // "first", "middle", "last" with values " Ann ", null, "Lee" and separator ", " give "Ann,
        // Lee".
        if (value != null) {
            StringBuffer buf = new StringBuffer();
            for (String propertyName : getPropertyNames(value)) {
                Object propertyValue = getProperty(value, propertyName);
                if (propertyValue != null) {
                    String stringValue = propertyValue.toString().trim();
                    // A separator goes only between two non-empty values, so there is never a
                    // leading or doubled separator.
                    if (buf.length() > 0 && stringValue.length() > 0) {
                        buf.append(separator);
                    }

                    if (stringValue.length() > 0) {
                        buf.append(stringValue);
                    }
                }
            }
            
            // If every property is null or blank, the null label is shown.
            if (buf.length() > 0) {
                comp.setText(buf.toString());
            } else {
                comp.setText(nullValue);
            }
        } else {
            // A null item shows empty text only when disabled and renderAsEmptyWhenDisabled is
            // true, which is the default.
            if (!isEnabled && renderAsEmptyWhenDisabled) {
                comp.setText(null);
            } else {
                comp.setText(nullValue);
            }
        }
        
        comp.setToolTipText(comp.getText());
        return comp;
    }

    /**
     * Get the properties to render. Can be overridden if different properties must be fetched dependent on the value.
     */
    protected String[] getPropertyNames(Object value) {
        return propertyNames;
    }

    /**
     * Gets a property one-by-one. Can be overridden if different values should be returned.
     */
    protected Object getProperty(Object value, String propertyName) {
        // Any lookup failure, including a null partway along a nested path, gives null, so that
        // property is skipped.
        try {
            return PropertyUtils.getProperty(value, propertyName);
        } catch (IllegalAccessException e) {
            return null;
        } catch (InvocationTargetException e) {
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        } catch (NestedNullException e) {
            return null;
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Focus is passed as the list's cellHasFocus, and the row index is always 0.
        return getListCellRendererComponent(DUMMY_LIST, value, 0, isSelected,
                hasFocus);
    }

    /**
     * Sets the parent component whose enabled state is used instead of the
     * enabled state of the list when rendering a <code>null</code> value.
     */
    public void setParentComponent(Component parentComponent) {
        this.parent = parentComponent;
    }
    
    /**
     * Sets whether or not null values are rendered as empty text or as the null label when the object is
     * disabled.
     * @param renderAsEmptyWhenDisabled if false then the null label is rendered even when the list/combo box is
     * disabled
     */
    public void setRenderAsEmptyWhenDisabled(boolean renderAsEmptyWhenDisabled) {
        this.renderAsEmptyWhenDisabled = renderAsEmptyWhenDisabled;
    }
}
