package com.jalveria.mrw.pace.model.factory;

import java.beans.PropertyEditorSupport;

import org.apache.commons.lang.StringUtils;

/**
 * Converts Spring XML values to enum constants. Registered for Enum.class it serves every enum
 * type without knowing the target, so the text names the constant fully:
 * "&lt;enum class name&gt;.&lt;CONSTANT&gt;". A bare constant name is taken from the type of the
 * current value, when there is one.
 */
public class EnumPropertyEditor extends PropertyEditorSupport {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setAsText(String text) {
		if (StringUtils.isBlank(text)) {
			setValue(null);
			return;
		}
		String trimmed = text.trim();
		int lastDot = trimmed.lastIndexOf('.');
		Class enumClass;
		String constant;
		if (lastDot < 0) {
			if (!(getValue() instanceof Enum)) {
				throw new IllegalArgumentException("Enum type unknown for " + text + ", use <enum class name>.<constant>");
			}
			enumClass = ((Enum<?>) getValue()).getDeclaringClass();
			constant = trimmed;
		} else {
			try {
				enumClass = Class.forName(trimmed.substring(0, lastDot), true, Thread.currentThread().getContextClassLoader());
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("Enum class of " + text + " not found", e);
			}
			constant = trimmed.substring(lastDot + 1);
		}
		setValue(Enum.valueOf(enumClass, constant));
	}
}
