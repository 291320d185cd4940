/*
 * Renders each list entry as the text of one bean property, read by name with commons-beanutils
 * PropertyUtils. The same text is used as the tooltip. A null entry, a null property value or a
 * property that can't be read all show the nullValue label instead.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import org.apache.commons.beanutils.PropertyUtils;

public class PropertyListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;
    private String nullValue;
    private String propertyName;

    /**
     * containingClass is neither stored nor used. Only propertyName and nullValue affect
     * rendering.
     */
    public PropertyListCellRenderer(Class<?> containingClass,
            String propertyName, String nullValue) {
        this.propertyName = propertyName;
        setNullValue(nullValue);
    }

    public void setNullValue(String nullValue) {
        // The argument is a resource key resolved through ResourceUtil.getLabel, not the text to
        // show. Calling this later changes the label for every render after that.
        this.nullValue = ResourceUtil.getLabel(nullValue);
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        JLabel retval = (JLabel) super.getListCellRendererComponent(list, value,
                index, isSelected, cellHasFocus);
        if (value != null) {
            try {
                // The property is read on every render, so the text always reflects the bean's
                // current value.
                Object objectValue = PropertyUtils.getProperty(value,
                        propertyName);
                if (objectValue != null) {
                    retval.setText(objectValue.toString());
                    retval.setToolTipText(retval.getText());
                } else {
                    retval.setText(nullValue);
                    retval.setToolTipText(retval.getText());
                }
            } catch (final IllegalAccessException | InvocationTargetException
                    | NoSuchMethodException e) {
                // Fall back to the null label if the property can't be read
                retval.setText(nullValue);
                retval.setToolTipText(retval.getText());
            }
        } else {
            retval.setText(nullValue);
            retval.setToolTipText(retval.getText());
        }
        return retval;
    }

}
