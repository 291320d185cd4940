/*
 * Keeps value in step with the end of a dotted property path, read from an observable source bean.
 * The constructor splits the path and registers this object as a listener on the source. It then
 * recurses into each observable intermediate bean, storing the bean at each depth in nestedValues.
 * When a registered bean fires a change to that depth's segment, propertyChange unbinds the old
 * subchain, binds the new one and recomputes value from the full path. cleanupAndDisconnect
 * unregisters everything. It throws IllegalStateException while hasListeners still reports
 * listeners on this object.
 */
package com.jalveria.mrw.pace.util;

import com.jalveria.aspects.observable.AspectJavaBean;
import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.util.ArraysUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Observes a dotted property path on a source bean and keeps {@code value} in sync
 * with the current value at the end of that path.
 */
@Observable
public class DefaultNestedProperty implements NestedProperty, PropertyChangeListener, Disposable, AspectJavaBean {

	/**
	 * Property name checked in cleanupAndDisconnect, together with the null (all-properties) name,
	 * for outstanding listeners.
	 */
	private static final String VALUE = "value";

	@Silent
	private String propertyName;

	/**
	 * Last value seen at the end of the path; changed only through recalculateValue and cleared on
	 * cleanup.
	 */
	private Object value;

	@Silent
	private Object[] nestedValues;

	@Silent
	private String[] properties;

	public DefaultNestedProperty(Object src, String propertyName) {
		this.propertyName = propertyName;

		properties = propertyName.split("\\.");
		if (!ObservableHelper.implementsObservable(src)) {
			throw new IllegalArgumentException("Source is not observable : " + src.getClass());
		}
		nestedValues = new Object[properties.length];
		for (int i = 0; i < properties.length; i++) {
			nestedValues[i] = null;
		}
		// If binding or the first read throws, the listeners added so far are removed before the
		// exception propagates.
		boolean connected = false;
		try {
			addMappedProperty(src, 0);
			recalculateValue();
			connected = true;
		} finally {
			if (!connected) {
				cleanupAndDisconnect();
			}
		}
	}

	/**
	 * Registers on src and records it at index, then follows properties[index] while a further
	 * segment exists. For "a.b", depth 0 binds the source and, if its "a" is observable, depth 1
	 * binds that bean; the last bean is not descended into.
	 */
	private void addMappedProperty(Object src, int index) {
		ObservableHelper.addPropertyChangeListener(src, this);
		nestedValues[index] = src;
		if (index + 1 < properties.length) {
			try {
				Object o = PropertyUtils.getProperty(src, properties[index]);
				if (o != null) {
					if (o instanceof JavaBean || ObservableHelper.implementsObservable(o)) {
						addMappedProperty(o, index + 1);
					}
				}
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(
						"Property " + Arrays.toString(ArraysUtil.copyOfRange(properties, 0, index, String.class))
								+ " is not accessable ",
						e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException(
						"Property " + Arrays.toString(ArraysUtil.copyOfRange(properties, 0, index, String.class))
								+ " is not accessable ",
						e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(
						"Property " + Arrays.toString(ArraysUtil.copyOfRange(properties, 0, index, String.class))
								+ " is not accessable ",
						e);
			}
		}
	}

	/**
	 * Mirrors addMappedProperty, walking the old bean's current chain to unregister each depth
	 * below the changed one.
	 */
	private void removeMappedProperty(Object src, int index) {
		ObservableHelper.removePropertyChangeListener(src, this);
		nestedValues[index] = null;
		if (index + 1 < properties.length) {
			try {
				Object o = PropertyUtils.getProperty(src, properties[index]);
				if (o != null) {
					if (o instanceof JavaBean || ObservableHelper.implementsObservable(o)) {
						removeMappedProperty(o, index + 1);
					}
				}
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(
						"Property " + Arrays.toString(ArraysUtil.copyOfRange(properties, 0, index, String.class))
								+ " is not accessable ",
						e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException(
						"Property " + Arrays.toString(ArraysUtil.copyOfRange(properties, 0, index, String.class))
								+ " is not accessable ",
						e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException(
						"Property " + Arrays.toString(ArraysUtil.copyOfRange(properties, 0, index, String.class))
								+ " is not accessable ",
						e);
			} catch (IndexOutOfBoundsException e) {
				throw new IllegalArgumentException(
						"Property " + Arrays.toString(ArraysUtil.copyOfRange(properties, 0, index, String.class))
								+ " is not accessable ",
						e);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		int index = -1;
		// Matches by bean identity and property name, so events from unrelated beans or properties
		// are ignored.
		if ((index = indexOf(evt.getSource(), evt.getPropertyName())) >= 0) {
			if (evt.getPropertyName().equals(properties[index])) {
				// Only intermediate segments have a subchain to rebind; a change to the last
				// segment just recalculates.
				if (index + 1 < properties.length) {
					// now it's safe we have a property at index if that property returns an oldvalue try to unbind
					if (evt.getOldValue() != null && ObservableHelper.implementsObservable(evt.getOldValue())) {
						removeMappedProperty(evt.getOldValue(), index + 1);
					}
					if (evt.getNewValue() != null && ObservableHelper.implementsObservable(evt.getNewValue())) {
						// now try to bind newValue
						addMappedProperty(evt.getNewValue(), index + 1);
					}
				}
				recalculateValue();
			}
		}
	}

	/**
	 * Returns the first depth whose bean is this exact instance and whose segment equals name, or
	 * -1.
	 */
	private int indexOf(Object src, String name) {
		for (int i = 0; i < nestedValues.length; i++) {
			if (nestedValues[i] == src) {
				if (properties[i].equals(name)) {
					return i;
				}
			}
		}
		return -1;
	}

	private void recalculateValue() {
		Object o = getActualValue();
		// setValue runs only on a real change: old "x" and new "x", or null and null, leave value
		// untouched.
		if (value != null || o != null) {
			if (value == null || !value.equals(o)) {
				setValue(o);
			}
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getValue() {
		return (T) value;
	}

	@Override
	public <T> T getActualValue() {
		try {
			// Reads the whole path from the source on every call; a null intermediate raises
			// NestedNullException, which yields null, while other reflection failures are wrapped.
			return (T) PropertyUtils.getNestedProperty(nestedValues[0], propertyName);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (NestedNullException e) {
			return null;
		}
	}

	private void setValue(Object val) {
		this.value = val;
	}

	@Override
	public void setNestedValue(Object val) {
		try {
			if (nestedValues[0] != null) {
				PropertyUtils.setNestedProperty(nestedValues[0], propertyName, val);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (NestedNullException e) {
		}
	}

	@Override
	public void cleanupAndDisconnect() {
		// Callers must remove their listeners first; otherwise nothing is disconnected.
		if (this.hasListeners(null) || this.hasListeners(VALUE)) {
			throw new IllegalStateException("there are still listeners registered on " + this);
		}
		for (int i = 0; i < nestedValues.length; i++) {
			if (nestedValues[i] != null) {
				ObservableHelper.removePropertyChangeListener(nestedValues[i], this);
				nestedValues[i] = null;
			}
		}
		value = null;
	}

	@Override
	public String getPropertyName() {
		return propertyName;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getSource() {
		return nestedValues != null ? (T) nestedValues[0] : null;
	}

	@Override
	public boolean hasFired(PropertyChangeEvent evt) {
		// True for events whose source is this object itself rather than a bean in the chain.
		return this.equals(evt.getSource());
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this);
	}

	@Override
	public boolean isCleaned() {
		// The source slot is cleared by cleanupAndDisconnect, so a null slot 0 means disconnected.
		if (nestedValues[0] == null) {
			return true;
		}
		return false;
	}

}
