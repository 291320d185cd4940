package com.jalveria.mrw.pace.model.metadata;

import java.lang.reflect.Field;

/**
 * One property (field) of a pace object class with its dirty-tracking role.
 */
public class PropertyDetails {

	private final Field field;
	private final TypeDetails typeDetails;
	private final boolean parentProperty;
	private final boolean ignoreProperty;

	PropertyDetails(Field field, TypeDetails typeDetails, boolean parentProperty, boolean ignoreProperty) {
		this.field = field;
		this.typeDetails = typeDetails;
		this.parentProperty = parentProperty;
		this.ignoreProperty = ignoreProperty;
	}

	public String getName() {
		return field.getName();
	}

	public TypeDetails getTypeDetails() {
		return typeDetails;
	}

	/**
	 * @return true when the field or its getter is annotated with ParentDirty
	 */
	public boolean isParentProperty() {
		return parentProperty;
	}

	/**
	 * @return true when the field or its getter is annotated with IgnoreDirty
	 */
	public boolean isIgnoreProperty() {
		return ignoreProperty;
	}

	Field getField() {
		return field;
	}
}
