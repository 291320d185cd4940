/*
 * Replaces a library of the maker (com.jalveria.aspects.observable) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.aspects.observable;

import java.beans.PropertyChangeListener;

/**
 * A bean with bound properties. Listeners for all properties get each event before the listeners registered
 * for its name; events whose old and new values are equal are dropped unless fired forced.
 */
public interface JavaBean {

	void addPropertyChangeListener(PropertyChangeListener listener);

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	void removePropertyChangeListener(PropertyChangeListener listener);

	void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

	/** @return a copy of the listeners registered for all properties */
	PropertyChangeListener[] getPropertyChangeListeners();

	/** @return a copy of the listeners registered for that name only */
	PropertyChangeListener[] getPropertyChangeListeners(String propertyName);

	/** @return true if a listener for all properties, or (name given) one for that name, is registered */
	boolean hasListeners(String propertyName);

	void firePropertyChange(String propertyName, Object oldValue, Object newValue);

	void fireForcedPropertyChange(String propertyName, Object oldValue, Object newValue);

	void fireIndexedPropertyChange(String propertyName, int index, Object oldValue, Object newValue);

	/** Runs the handler's before and after runnables around each delivery; null uninstalls. */
	void installBeforeAndAfterFireHandler(BeforeAndAfterFireHandler beforeAndAfterFireHandler);
}
