package com.jalveria.mrw.pace.util;

import com.jalveria.aspects.observable.impl.PropertyChangeListenerArrayUtils;

import java.beans.PropertyChangeListener;

/**
 * Keeps the listeners registered for all properties of an object, in a copy-on-write array, so they
 * can be fired without holding a lock. Subclasses do the firing.
 */
public class PropertyChangeListenerAggregate {

	/** Replaced, never changed, on every add and remove; null while there are no listeners. */
	private volatile PropertyChangeListener[] listeners = null;

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners = PropertyChangeListenerArrayUtils.add(listeners, listener);
	}

	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		listeners = PropertyChangeListenerArrayUtils.remove(listeners, listener);
	}

	/**
	 * @return a copy of the registered listeners, so callers may remove listeners while looping
	 */
	public PropertyChangeListener[] getPropertyChangeListeners() {
		return getPropertyChangeListenersInternal().clone();
	}

	public boolean hasListeners() {
		return getPropertyChangeListenersInternal().length > 0;
	}

	/**
	 * @return the current array itself; it is never changed, only replaced, so it is safe to loop over
	 */
	protected PropertyChangeListener[] getPropertyChangeListenersInternal() {
		PropertyChangeListener[] current = listeners;
		return current == null ? PropertyChangeListenerArrayUtils.EMPTY_ARRAY : current;
	}
}
