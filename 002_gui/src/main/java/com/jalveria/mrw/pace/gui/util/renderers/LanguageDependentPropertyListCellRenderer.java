package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * This renderer uses the current locale language to get the string for the list
 * cell. What is shown is taken from a property which is specified in the
 * constructor. This property has to be a method which takes a language string as
 * parameter and returns the value to show.
 */
public class LanguageDependentPropertyListCellRenderer extends
        DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;
    private String nullValue;
    private Method getterMethod;

    public LanguageDependentPropertyListCellRenderer(Class<?> clazz,
            String propertyName, String nullValue) {
        // nullValue is a resource key that is resolved once, here.
        this.nullValue = ResourceUtil.getLabel(nullValue);
        try {
            // The getter must take a single String. A missing method fails here with
            // IllegalArgumentException, not while rendering.
            getterMethod = clazz
                    .getMethod(getGetterMethodName(propertyName), String.class);
        } catch (SecurityException e) {
            throw new IllegalArgumentException("Cannot acces property "
                    + propertyName, e);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Cannot acces property "
                    + propertyName, e);
        }
    }

    private static String getGetterMethodName(String propertyName) {
        // For example, "name" becomes "getName". An empty property name throws on the substring.
        return "get" + propertyName.substring(0, 1).toUpperCase()
                + propertyName.substring(1);
    }

    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {

        JLabel comp = (JLabel) super.getListCellRendererComponent(list, value,
                index, isSelected, cellHasFocus);

        if (value != null) {
            try {
                // The language is read on each render, so a change of default locale shows on the
                // next paint.
                String currentLanguage = Locale.getDefault().getLanguage();
                Object propertyValue = getterMethod.invoke(value,
                        currentLanguage);
                if (propertyValue == null && !"fr".equals(currentLanguage)) {
                    // No value for the current language, then use the French
                    // value. When the language is already fr, the call is not
                    // repeated.
                    propertyValue = getterMethod.invoke(value, "fr");
                }
                if (propertyValue != null) {
                    comp.setText(propertyValue.toString());
                    comp.setToolTipText(propertyValue.toString());
                    return comp;
                }
            } catch (IllegalAccessException e) {
                // Failures inside the getter are rethrown unchecked.
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
        // This label is used for a null item, or when neither the current language nor French
        // gives a value.
        comp.setText(nullValue);
        comp.setToolTipText(comp.getText());
        return comp;
    }
}
