/*
 * The table version of rendering a cell value by one bean property: the property's text is shown,
 * and a second tooltipPropertyName can be given. When it is, that property is also read and its
 * text, converted with LabelUtil.convertToHtmlLabel, becomes the tooltip. A null property or a
 * read failure shows the nullValue label. A null cell value keeps whatever the parent renderer
 * produced.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.LabelUtil;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.apache.commons.beanutils.PropertyUtils;

public class PropertyTableCellRenderer extends PaceDefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    private String nullValue;
    private String propertyName;
    private String tooltipPropertyName;

    public PropertyTableCellRenderer(Class<?> containingClass,
            String propertyName, String nullValue) {
        super();
        this.propertyName = propertyName;
        // nullValue is a resource key and is resolved into a label once, here.
        this.nullValue = ResourceUtil.getLabel(nullValue);
    }

    public PropertyTableCellRenderer(Class<?> containingClass,
            String propertyName, String nullValue, String tooltipPropertyName) {
        this(containingClass, propertyName, nullValue);
        // This is optional. When it is null or equal to propertyName, the tooltip is just the
        // displayed text.
        this.tooltipPropertyName = tooltipPropertyName;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel retval = (JLabel) super.getTableCellRendererComponent(table,
                value, isSelected, hasFocus, row, column);
        if (value != null) {
            try {
                Object objectValue = PropertyUtils.getProperty(value,
                        propertyName);
                if (objectValue != null) {
                    retval.setText(objectValue.toString());
                    String retvalString = retval.getText();
                    // Example: with propertyName "code" and tooltipPropertyName "description", the
                    // cell shows the code and the tooltip shows the description as HTML. If the
                    // description is null, the tooltip stays the code text.
                    if (tooltipPropertyName != null
                            && !tooltipPropertyName.equals(propertyName)) {
                        objectValue = PropertyUtils.getProperty(value,
                                tooltipPropertyName);
                        if (objectValue != null) {
                            retvalString = LabelUtil
                                    .convertToHtmlLabel(objectValue.toString());
                        }
                    }
                    retval.setToolTipText(retvalString);
                } else {
                    retval.setText(nullValue);
                    retval.setToolTipText(retval.getText());
                }
            } catch (final IllegalAccessException | InvocationTargetException
                    | NoSuchMethodException e) {
                // A failure in either read, including the tooltip read, replaces the text with
                // nullValue even if the main property was read successfully.
                retval.setText(nullValue);
                retval.setToolTipText(retval.getText());

            }

        }
        // For a null value, the text and tooltip stay as PaceDefaultTableCellRenderer set them.
        return retval;
    }

}
