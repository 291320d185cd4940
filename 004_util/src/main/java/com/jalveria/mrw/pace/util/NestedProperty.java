package com.jalveria.mrw.pace.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * A NestedProperty is a series of properties, each starting from the previous
 * object, and each to be read from the previous object.
 * 
 * For example, a NestedProperty could be root --> a --> b --> c, where each
 * property belongs to the previous object.
 */
public interface NestedProperty
{

	public <T> T getSource();

	public abstract String getPropertyName();

	public abstract boolean hasFired(PropertyChangeEvent evt);

	/**
	 * NestedObservableList casts this value to a List, so a property used there must yield one.
	 */
	public abstract <T> T getValue();

	public abstract <T> T getActualValue();

	public abstract void setNestedValue(Object newValue);

	/**
	 * NestedObservableList registers through JavaBean instead, so a property used there must also
	 * be a JavaBean.
	 */
	public abstract void addPropertyChangeListener(PropertyChangeListener l);

	public abstract void removePropertyChangeListener(PropertyChangeListener l);

	public abstract boolean isCleaned();
}
