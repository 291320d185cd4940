/*
 * Static facade for labels, messages, icons, formats and component setup. Every method forwards to
 * a single AbstractResourceUtil bean named "resourceUtil", fetched from ApplicationContextHelper
 * on first use and cached in a static field for later calls. Overloads only fill in defaults
 * before delegating, such as useNameAsDefault true and a null arguments array. Generic methods
 * taking metaData cast the bean to its raw type so that a value of any type T can reach the
 * wildcard-typed instance; the casts' warnings are suppressed.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.util.ApplicationContextHelper;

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

public class ResourceUtil {

	/**
	 * Cached bean; null until the first call of getResourceUtil.
	 */
	private static AbstractResourceUtil<?> resourceUtil = null;

	/**
	 * Looks the bean up on demand. The cast throws ClassCastException if the bean is not an
	 * AbstractResourceUtil, and a null lookup result leaves the cache empty, so the next call
	 * looks it up again.
	 */
	private static final AbstractResourceUtil<?> getResourceUtil() {
		if(resourceUtil == null) {
			resourceUtil = (AbstractResourceUtil<?>) ApplicationContextHelper.getBean("resourceUtil");
		}
		return resourceUtil;
	}

	public static void initUIManager() {
		getResourceUtil().initUIManager();
	}

	public static String getLabel(final String name) {
		return getResourceUtil().getLabel(name);
	}
	
	/**
	 * Same as the three-argument form with useNameAsDefault set to true.
	 */
	public static <T> String getLabel(final String name, T metaData) {
		return getLabel(name, true, metaData);
	}

	/**
	 * The raw cast plus the Object cast let metaData of the caller's type T reach a bean whose
	 * type argument is unknown here.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> String getLabel(final String name, final boolean useNameAsDefault, T metaData) {
		return ((AbstractResourceUtil) getResourceUtil()).getLabel(name, useNameAsDefault, (Object) metaData);
	}

	public static String getEnumLabel(final Enum<?> value) {
		return getResourceUtil().getEnumLabel(value);
	}

	public static String getEnumLabelName(final Enum<?> value) {
		return getResourceUtil().getEnumLabelName(value);
	}

	public static String getEnumLabelName(final Enum<?> value, final String suffix) {
		return getResourceUtil().getEnumLabelName(value, suffix);
	}

	public static String getEnumLabelName(final Enum<?> value, final Boolean addArticle, final Boolean definite) {
		return getResourceUtil().getEnumLabelName(value, addArticle, definite);
	}

	public static String getShortDescription(final String name) {
		return getResourceUtil().getShortDescription(name);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> String getShortDescription(final String name, T metaData) {
		return ((AbstractResourceUtil) getResourceUtil()).getShortDescription(name, (Object) metaData);
	}

	/**
	 * The four getMessage overloads all end in the five-argument form; a missing useNameAsDefault
	 * becomes true and missing arguments become null.
	 */
	public static <T> String getMessage(final String name, final String postFix, T metaData) {
		return getMessage(name, postFix, true, metaData, null);
	}

	public static <T> String getMessage(final String name, final String postFix, T metaData, Object[] arguments) {
		return getMessage(name, postFix, true, metaData, arguments);
	}

	public static <T> String getMessage(final String name, final String postFix, final boolean useNameAsDefault, T metaData) {
		return getMessage(name, postFix, useNameAsDefault, metaData, null);
	}

	/**
	 * The raw cast removes the type check on metaData; name, postFix, the flag and arguments pass
	 * through unchanged.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> String getMessage(final String name, final String postFix, final boolean useNameAsDefault, T metaData, Object[] arguments) {
		return ((AbstractResourceUtil) getResourceUtil()).getMessage(name, postFix, useNameAsDefault, metaData, arguments);
	}

	public static String getNullSafeValue(final String object) {
		return getResourceUtil().getNullSafeValue(object);
	}
	
	/**
	 * The result is typed as S, the common type of object and defaultValue.
	 */
	public static <S> S getNullSafeValue(final S object, final S defaultValue) {
		return getResourceUtil().getNullSafeValue(object, defaultValue);
	}
	
	public static String formatDate(final Date date) {
		return getResourceUtil().formatDate(date);
	}

	/**
	 * The bound requires an action that is both an AbstractAction and Named; other actions go
	 * through initAction(Action, String) with an explicit name.
	 */
	public static <T extends AbstractAction & Named> void initAction(final T action) {
		getResourceUtil().initAction(action);
	}

	public static void initAction(final Action action, final String name) {
		getResourceUtil().initAction(action, name);
	}

	public static ImageIcon getSmallIcon(final String name) {
		return getResourceUtil().getSmallIcon(name);
	}

	public static String getSmallIconName(final String name) {
		return getResourceUtil().getSmallIconName(name);
	}

	public static ImageIcon getLargeIcon(final String name) {
		return getResourceUtil().getLargeIcon(name);
	}

	public static ImageIcon getDisabledLargeIcon(final String name) {
		return getResourceUtil().getDisabledLargeIcon(name);
	}

	public static String convertToFieldName(final String name) {
		return getResourceUtil().convertToFieldName(name);
	}

	public static void initComponentName(final Component component, final String name) {
		getResourceUtil().initComponentName(component, name);
	}

	public static void initComponent(final JComponent component) {
		getResourceUtil().initComponent(component);
	}

	public static void initComponent(final JComponent component, final JPanel tab) {
		getResourceUtil().initComponent(component, tab);
	}

	public static void initComponent(final JComponent component, final boolean defaultIfNull) {
		getResourceUtil().initComponent(component, defaultIfNull);
	}
	
	/**
	 * Same raw-cast path as getLabel, used for initializing a component with metaData.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> void initComponent(final JComponent component, final boolean defaultIfNull, T metaData) {
		((AbstractResourceUtil) getResourceUtil()).initComponent(component, defaultIfNull, (Object) metaData);
	}

	public static void initComponent(final JDialog component) {
		getResourceUtil().initComponent(component);
	}

	public static void initComponent(final JFrame component) {
		getResourceUtil().initComponent(component);
	}

	public static void makeComboBoxSelectionDeletable(final JComboBox<?> comboBox) {
		getResourceUtil().makeComboBoxSelectionDeletable(comboBox);
	}

	public static void makeComboBoxSelectionUndeletable(final JComboBox<?> comboBox) {
		getResourceUtil().makeComboBoxSelectionUndeletable(comboBox);
	}

	public static BigDecimalFormatter[] getFormat(final String name) {
		return getResourceUtil().getFormat(name);
	}
}
