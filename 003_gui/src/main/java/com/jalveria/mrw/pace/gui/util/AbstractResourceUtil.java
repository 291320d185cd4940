/*
 * Declares a resource helper contract for looking up labels, enum labels, short descriptions and
 * messages by key, plus null-safe value defaults and date formatting. It also covers icon lookup
 * by key, naming and initializing Swing actions, components, dialogs, frames and combo boxes, and
 * formatters per key.
 */
package com.jalveria.mrw.pace.gui.util;

import java.awt.Component;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * T is the type of the context argument passed to getLabel, getShortDescription, getMessage and
 * initComponent.
 */
public interface AbstractResourceUtil<T> {

    void initUIManager();

    String getLabel(String key);

    String getLabel(String key, boolean useNameAsDefault, T context);

    String getEnumLabel(Enum<?> e);

    String getEnumLabelName(Enum<?> value);

    String getEnumLabelName(Enum<?> value, String suffix);

    /**
     * Boolean wrappers rather than primitives, so either flag may be passed as null.
     */
    String getEnumLabelName(Enum<?> value, Boolean addArticle, Boolean definite);

    String getShortDescription(String key);

    String getShortDescription(String key, T context);

    String getMessage(String key, String postFix, boolean useNameAsDefault, T context, Object[] args);

    /**
     * String overload; a generic overload taking an explicit default follows.
     */
    String getNullSafeValue(String value);

    <S> S getNullSafeValue(S value, S defaultValue);

    String formatDate(Date date);

    <A extends AbstractAction & Named> void initAction(A action);

    void initAction(Action action, String name);

    ImageIcon getSmallIcon(String key);

    String getSmallIconName(String key);

    ImageIcon getLargeIcon(String key);

    ImageIcon getDisabledLargeIcon(String key);

    String convertToFieldName(String componentName);

    void initComponentName(Component component, String key);

    void initComponent(JComponent component);

    void initComponent(JComponent component, JPanel panel);

    void initComponent(JComponent component, boolean defaultIfNull);

    void initComponent(JComponent component, boolean defaultIfNull, T context);

    void initComponent(JDialog dialog);

    void initComponent(JFrame frame);

    void makeComboBoxSelectionDeletable(JComboBox<?> comp);

    void makeComboBoxSelectionUndeletable(JComboBox<?> comp);

    /**
     * Returns an array, so one key can yield several formatters.
     */
    BigDecimalFormatter[] getFormat(String key);

}
