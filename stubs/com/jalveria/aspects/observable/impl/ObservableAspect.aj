/*
 * Replaces a library of the maker (com.jalveria.aspects.observable) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.aspects.observable.impl;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.aspectj.lang.reflect.FieldSignature;

import com.jalveria.aspects.observable.AspectJavaBean;
import com.jalveria.aspects.observable.BeforeAndAfterFireHandler;
import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;

/**
 * Makes every {@link Observable} class (and so its subclasses) an {@link AspectJavaBean}, gives it the JavaBean
 * methods and fires a property change, named after the field, after each write of a non-{@link Silent}, non-static,
 * non-final instance field.
 * <ul>
 * <li>Events whose old and new values are equal (both null included) are dropped, unless fired forced.</li>
 * <li>Listeners for all properties get an event first, then those registered for its name.</li>
 * <li>An installed {@link BeforeAndAfterFireHandler} runs around each delivery that reaches a listener.</li>
 * <li>Listener arrays are copy-on-write: add and remove lock the bean, firing does not.</li>
 * <li>The state is transient, so it is neither serialised nor part of reflective toString output.</li>
 * </ul>
 */
public aspect ObservableAspect {

	declare parents: (@Observable *) implements AspectJavaBean;

	/** Listeners for all properties (copy-on-write, null when none). */
	private transient volatile PropertyChangeListener[] AspectJavaBean.ajcGeneral;

	/** Listeners per property name (the map is replaced on each change, null when none). */
	private transient volatile Map<String, PropertyChangeListener[]> AspectJavaBean.ajcNamed;

	private transient volatile BeforeAndAfterFireHandler AspectJavaBean.ajcFireHandler;

	public void AspectJavaBean.addPropertyChangeListener(PropertyChangeListener listener) {
		synchronized (this) {
			ajcGeneral = PropertyChangeListenerArrayUtils.add(ajcGeneral, listener);
		}
	}

	public void AspectJavaBean.addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (propertyName == null) {
			addPropertyChangeListener(listener);
			return;
		}
		synchronized (this) {
			Map<String, PropertyChangeListener[]> named = ajcNamed == null
					? new HashMap<String, PropertyChangeListener[]>()
					: new HashMap<String, PropertyChangeListener[]>(ajcNamed);
			named.put(propertyName, PropertyChangeListenerArrayUtils.add(named.get(propertyName), listener));
			ajcNamed = named;
		}
	}

	public void AspectJavaBean.removePropertyChangeListener(PropertyChangeListener listener) {
		synchronized (this) {
			ajcGeneral = PropertyChangeListenerArrayUtils.remove(ajcGeneral, listener);
		}
	}

	public void AspectJavaBean.removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (propertyName == null) {
			removePropertyChangeListener(listener);
			return;
		}
		synchronized (this) {
			if (ajcNamed == null || !ajcNamed.containsKey(propertyName)) {
				return;
			}
			Map<String, PropertyChangeListener[]> named = new HashMap<String, PropertyChangeListener[]>(ajcNamed);
			PropertyChangeListener[] left = PropertyChangeListenerArrayUtils.remove(named.get(propertyName), listener);
			if (left == null || left.length == 0) {
				named.remove(propertyName);
			} else {
				named.put(propertyName, left);
			}
			ajcNamed = named.isEmpty() ? null : named;
		}
	}

	public PropertyChangeListener[] AspectJavaBean.getPropertyChangeListeners() {
		PropertyChangeListener[] general = ajcGeneral;
		return general == null ? PropertyChangeListenerArrayUtils.EMPTY_ARRAY : general.clone();
	}

	public PropertyChangeListener[] AspectJavaBean.getPropertyChangeListeners(String propertyName) {
		if (propertyName == null) {
			return getPropertyChangeListeners();
		}
		PropertyChangeListener[] forName = ObservableAspect.named(this, propertyName);
		return forName == null ? PropertyChangeListenerArrayUtils.EMPTY_ARRAY : forName.clone();
	}

	public boolean AspectJavaBean.hasListeners(String propertyName) {
		PropertyChangeListener[] general = ajcGeneral;
		if (general != null && general.length > 0) {
			return true;
		}
		PropertyChangeListener[] forName = ObservableAspect.named(this, propertyName);
		return forName != null && forName.length > 0;
	}

	public void AspectJavaBean.firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		ObservableAspect.fire(this, new PropertyChangeEvent(this, propertyName, oldValue, newValue), false);
	}

	public void AspectJavaBean.fireForcedPropertyChange(String propertyName, Object oldValue, Object newValue) {
		ObservableAspect.fire(this, new PropertyChangeEvent(this, propertyName, oldValue, newValue), true);
	}

	public void AspectJavaBean.fireIndexedPropertyChange(String propertyName, int index, Object oldValue, Object newValue) {
		ObservableAspect.fire(this, new IndexedPropertyChangeEvent(this, propertyName, oldValue, newValue, index), false);
	}

	public void AspectJavaBean.installBeforeAndAfterFireHandler(BeforeAndAfterFireHandler beforeAndAfterFireHandler) {
		ajcFireHandler = beforeAndAfterFireHandler;
	}

	private static PropertyChangeListener[] named(AspectJavaBean bean, String propertyName) {
		Map<String, PropertyChangeListener[]> named = bean.ajcNamed;
		return named == null || propertyName == null ? null : named.get(propertyName);
	}

	/**
	 * Delivers the event to the listeners for all properties, then to those for its name, inside the bean's
	 * fire handler. Unless forced, an event whose old and new values are equal is dropped.
	 */
	static void fire(AspectJavaBean bean, PropertyChangeEvent event, boolean forced) {
		Object oldValue = event.getOldValue();
		Object newValue = event.getNewValue();
		if (!forced && (oldValue == null ? newValue == null : oldValue.equals(newValue))) {
			return;
		}
		PropertyChangeListener[] general = bean.ajcGeneral;
		PropertyChangeListener[] forName = named(bean, event.getPropertyName());
		if ((general == null || general.length == 0) && (forName == null || forName.length == 0)) {
			return;
		}
		BeforeAndAfterFireHandler handler = bean.ajcFireHandler;
		Runnable after = null;
		if (handler != null) {
			after = handler.getAfterFireRunnable();
			handler.getBeforeFireRunnable().run();
		}
		try {
			if (general != null) {
				for (PropertyChangeListener listener : general) {
					listener.propertyChange(event);
				}
			}
			if (forName != null) {
				for (PropertyChangeListener listener : forName) {
					listener.propertyChange(event);
				}
			}
		} finally {
			if (after != null) {
				after.run();
			}
		}
	}

	private static Object read(Field field, Object bean) {
		try {
			field.setAccessible(true);
			return field.get(bean);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Cannot read " + field, e);
		}
	}

	/** Writes of observed fields; the annotation pattern must come first, or @Silent is not honoured. */
	pointcut observedFieldWrite(AspectJavaBean bean):
		set(!@Silent !static !final * AspectJavaBean+.*) && target(bean) && !within(ObservableAspect);

	void around(AspectJavaBean bean): observedFieldWrite(bean) {
		if (bean.ajcGeneral == null && bean.ajcNamed == null) {
			proceed(bean);
			return;
		}
		Field field = ((FieldSignature) thisJoinPointStaticPart.getSignature()).getField();
		Object oldValue = read(field, bean);
		proceed(bean);
		fire(bean, new PropertyChangeEvent(bean, field.getName(), oldValue, read(field, bean)), false);
	}
}
