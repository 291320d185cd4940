/*
 * Keeps one shared cache of property-change adapters, keyed by source object identity and by
 * dotted path, so a listener can watch a path such as "a.b.c" and hear about a change at any
 * level. getNestedProperty splits the path at its first dot. A single name becomes a
 * ManagedProperty that registers listeners straight on the source. A longer path becomes a
 * ManagedNestedProperty that watches the first segment and recursively asks the factory for the
 * rest of the path on the current child. Every listener removal calls back into
 * cleanupWhenNoLongerUsed, and initInstance must run first because adapters reach the factory only
 * through instance().
 */
package com.jalveria.mrw.pace.util;

import com.jalveria.aspects.observable.BeforeAndAfterFireHandler;
import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.aspects.observable.impl.PropertyChangeListenerArrayUtils;
import com.jalveria.util.Log;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

public class NestedPropertyFactory {

	private static NestedPropertyFactory instance = null;

	/**
	 * The outer map compares sources by identity, so two equal but distinct beans get separate
	 * adapters; the inner TreeMap is keyed by the full dotted path as passed to getNestedProperty.
	 */
	private Map<Object, Map<String, NestedProperty>> nestedProperties = new IdentityHashMap<Object, Map<String, NestedProperty>>(2048);

	/**
	 * Memo of split results per full path; nothing ever removes entries, so it grows with every
	 * distinct path requested.
	 */
	private Map<String, String[]> splittedPropertyNames = new HashMap<String, String[]>(5000);

	/**
	 * Given to each new adapter, and read back by ManagedNestedProperty around every event it
	 * fires.
	 */
	private BeforeAndAfterFireHandler beforeAndAfterFireHandler;

	private NestedPropertyFactory(BeforeAndAfterFireHandler beforeAndAfterFireHandler) {
		super();
		this.beforeAndAfterFireHandler = beforeAndAfterFireHandler;
	}

	/**
	 * Returns the cached adapter for this source object and path, or builds, wires and caches one,
	 * so repeated calls share one instance and its listeners.
	 */
	public NestedProperty getNestedProperty(Object object, String propertyName) {
		NestedProperty nestedProperty = findNestedProperty(object, propertyName);
		if (nestedProperty == null) {
			String[] properties = getSplittedPropertyName(propertyName);
			// A single name yields an empty array here and takes the ManagedProperty branch; for
			// example "order.customer.name" yields ["order", "customer.name"].
			if (properties.length > 1) {
				nestedProperty = new ManagedNestedProperty(object, properties);
			} else {
				nestedProperty = new ManagedProperty(object, propertyName);
			}
			((JavaBean) nestedProperty).installBeforeAndAfterFireHandler(beforeAndAfterFireHandler);
			putNestedProperty(object, propertyName, nestedProperty);
		}

		return nestedProperty;
	}

	/**
	 * Splits only at the first dot (limit 2), so the tail keeps its own dots and is split again
	 * when the child adapter is built; interning lets equal segment strings share one instance.
	 */
	protected String[] getSplittedPropertyName(String propertyName) {
		String[] result = splittedPropertyNames.get(propertyName);

		if (result == null) {
			result = propertyName.split("\\.", 2);
			if (result.length > 1) {
				for (int i = 0; i <= result.length - 1; i++) {
					result[i] = result[i].intern();
				}
			} else {
				// Single-segment names are stored as an empty array rather than a one-element
				// array; callers only test length > 1.
				result = ArrayUtils.EMPTY_STRING_ARRAY;
			}
			splittedPropertyNames.put(propertyName, result);
		}
		return result;
	}

	/**
	 * Creates the per-source map on first use; a second put for the same path replaces the earlier
	 * adapter.
	 */
	private void putNestedProperty(Object object, String propertyName, NestedProperty nestedProperty) {
		Map<String, NestedProperty> propertyMap = nestedProperties.get(object);
		if (propertyMap == null) {
			propertyMap = new TreeMap<String, NestedProperty>();
			nestedProperties.put(object, propertyMap);
		}
		propertyMap.put(propertyName, nestedProperty);
	}

	/**
	 * Lookup only: returns null when the source or the path has no adapter yet, and never creates
	 * one.
	 */
	public NestedProperty findNestedProperty(Object object, String propertyName) {
		Map<String, NestedProperty> propertyMap = nestedProperties.get(object);
		if (propertyMap != null) {
			return propertyMap.get(propertyName);
		}

		return null;
	}

	/**
	 * Does nothing when no adapter is cached, so removing from an unknown path is not an error.
	 */
	public void findNestedPropertyAndRemoveListener(Object object, String propertyName, PropertyChangeListener listener) {
		NestedProperty nestedProperty = findNestedProperty(object, propertyName);
		if (nestedProperty != null) {
			nestedProperty.removePropertyChangeListener(listener);
		}
	}

	public void removeNestedPropertiesFor(Object object) {
		removeNestedPropertiesFor(object, false);
	}

	/**
	 * Strips every listener from every adapter cached for this source, then drops the source from
	 * the cache. With the flag set, a listener that is itself a ManagedNestedProperty is told its
	 * child went away, so it fires its old value changing to null to its own listeners.
	 */
	public void removeNestedPropertiesFor(Object object, boolean handlePropertyChangeListenerForcedRemove) {
		Map<String, NestedProperty> propertyMap = nestedProperties.get(object);
		if (propertyMap == null) {
			return;
		}

		// Iterate over a copy: each removePropertyChangeListener call re-enters
		// cleanupWhenNoLongerUsed, which removes entries from propertyMap and would otherwise
		// break the iteration.
		Set<NestedProperty> values = new HashSet<NestedProperty>(propertyMap.values().size());
		values.addAll(propertyMap.values());

		for (NestedProperty nestedProperty : values) {
			// Removes the first listener until none remain, instead of looping over the listener
			// array, because each removal changes that array.
			while (((JavaBean)nestedProperty).hasListeners(null)) {
				PropertyChangeListener listener = ((JavaBean)nestedProperty).getPropertyChangeListeners()[0];
				((JavaBean)nestedProperty).removePropertyChangeListener(listener);
				// The parent has just been unsubscribed above, so
				// handlePropertyChangeListenerForcedRemove only clears its child reference before
				// firing.
				if ((listener instanceof ManagedNestedProperty) && (handlePropertyChangeListenerForcedRemove)) {
					((ManagedNestedProperty) listener).handlePropertyChangeListenerForcedRemove();
				}
			}

			// Also detaches an adapter that had no listeners, for which no removal call above
			// triggered cleanup.
			if (nestedProperty instanceof ManagedNestedProperty) {
				((ManagedNestedProperty) nestedProperty).disconnect();
			}
		}

		propertyMap.clear();
		nestedProperties.remove(object);
	}

	/**
	 * Called by both adapter classes after each listener removal: once an adapter has no listeners
	 * it is removed under its source and path, a ManagedNestedProperty is detached from source and
	 * child, and a source left without adapters is dropped. This relies on getPropertyName
	 * returning the cache key: joining ["a", "b.c"] with a dot gives back "a.b.c".
	 */
	private void cleanupWhenNoLongerUsed(NestedProperty nestedProperty) {
		if (!((JavaBean)nestedProperty).hasListeners(null)) {
			Map<String, NestedProperty> propertyMap = nestedProperties.get(nestedProperty.getSource());
			if (propertyMap != null) {
				propertyMap.remove(nestedProperty.getPropertyName());
				if (nestedProperty instanceof ManagedNestedProperty) {
					((ManagedNestedProperty) nestedProperty).disconnect();
				}
				if (propertyMap.size() == 0) {
					nestedProperties.remove(nestedProperty.getSource());
				}
			}
		}
	}

	/**
	 * Counts source objects that still have adapters, not the adapters themselves.
	 */
	public int getNestedPropertyCount() {
		return nestedProperties.size();
	}

	/**
	 * True when some source other than the accepted ones still has cached adapters; contains
	 * compares with equals although the cache compares by identity. A null array accepts nothing,
	 * and with debug logging each such source is logged with its adapter count.
	 */
	public boolean hasNestedProperties(Object... acceptedSources) {
		List<Object> acceptedSourceList = acceptedSources != null ? Arrays.asList(acceptedSources) : Collections.emptyList();
		boolean result = false;

		if (nestedProperties.size() > 0) {
			for (Map.Entry<Object, Map<String, NestedProperty>> entry : nestedProperties.entrySet()) {
				if (!acceptedSourceList.contains(entry.getKey())) {
					if (Log.isDebugEnabled(this)) {
						Log.debug(this, entry.getKey() + ": still " + entry.getValue().values().size() + " nestedProperties registered");

						for (NestedProperty nestedProperty : entry.getValue().values()) {
							for (PropertyChangeListener listener : ((JavaBean)nestedProperty).getPropertyChangeListeners()) {
								while (listener instanceof PropertyChangeListenerProxy) {
									listener = ((PropertyChangeListenerProxy) listener).getListener();
								}
							}
						}
					}
					
					result = true;
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	public BeforeAndAfterFireHandler getBeforeAndAfterFireHandler() {
		return beforeAndAfterFireHandler;
	}

	/**
	 * Returns null until initInstance has run.
	 */
	public static NestedPropertyFactory instance() {
		return NestedPropertyFactory.instance;
	}

	/**
	 * Each call replaces the shared instance; adapters cached in an earlier instance then call
	 * back into the new one through instance().
	 */
	public static NestedPropertyFactory initInstance(BeforeAndAfterFireHandler beforeAndAfterFireHandler) {
		instance = new NestedPropertyFactory(beforeAndAfterFireHandler);
		return instance;
	}

	/**
	 * Adapter for a dotted path: listens to the first segment on the source and to the adapter for
	 * the remaining path on the current child, and re-fires both as a "value" event with itself as
	 * source.
	 */
	private final static class ManagedNestedProperty extends PropertyChangeListenerAggregate implements NestedProperty, JavaBean, PropertyChangeListener {

		private Object source;
		private String[] properties;
		/**
		 * Adapter for the remaining path on the current child; null while the first segment reads
		 * as null.
		 */
		private NestedProperty nestedProperty = null;

		private ManagedNestedProperty(Object source, String[] properties) {
			super();
			this.source = source;
			this.properties = properties;
			// Subscribes to the first segment before reading it; if reading fails, the finally
			// block undoes this subscription.
			if (source instanceof JavaBean) {
				((JavaBean) source).addPropertyChangeListener(properties[0], this);
			} else if (ObservableHelper.implementsObservable(source)) {
				ObservableHelper.addPropertyChangeListener(source, properties[0], this);
			}
			boolean connected = false;
			try {
				Object child = PropertyUtils.getProperty(source, properties[0]);
				if (child != null) {
					// Recursion: the factory may return a cached adapter shared with other
					// callers, or build another ManagedNestedProperty for a tail with further
					// dots.
					nestedProperty = NestedPropertyFactory.instance().getNestedProperty(child, properties[1]);
					nestedProperty.addPropertyChangeListener(this);
				}
				// Set only after the child is wired, so any exception, checked or not, leaves
				// connected false and triggers disconnect.
				connected = true;
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Property " + StringUtils.join(properties, ".") + " is not accessable on " + source, e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("Property " + StringUtils.join(properties, ".") + " is not accessable on " + source, e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Property " + StringUtils.join(properties, ".") + " is not accessable on " + source, e);
			} finally {
				if (!connected) {
					disconnect();
				}
			}
		}

		/**
		 * Undoes the subscriptions made by the constructor and propertyChange; it throws while
		 * listeners remain, so it only completes on an adapter that cleanupWhenNoLongerUsed or
		 * removeNestedPropertiesFor has emptied.
		 */
		private void disconnect() {
			if (hasListeners(null)) {
				throw new IllegalStateException("there are still listeners registered on " + this);
			}

			if (source instanceof JavaBean) {
				((JavaBean) source).removePropertyChangeListener(properties[0], this);
			} else if (ObservableHelper.implementsObservable(source)) {
				ObservableHelper.removePropertyChangeListener(source, properties[0], this);
			}

			if (nestedProperty != null) {
				nestedProperty.removePropertyChangeListener(this);
				nestedProperty = null;
			}
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (this.getSource().equals(evt.getSource())) {
				Object oldValue;
				boolean forcePropertyChange;
				if (nestedProperty != null) {
					// A cleaned child has lost its listeners, for example through
					// removeNestedPropertiesFor, so its old value is read straight from the bean
					// and a forced fire is allowed.
					if (nestedProperty.isCleaned()) {
						oldValue = nestedProperty.getActualValue();
						forcePropertyChange = true;
					} else {
						oldValue = nestedProperty.getValue();
						forcePropertyChange = false;
					}
					// This may be the child's last listener, in which case the factory evicts and
					// disconnects the child adapter.
					nestedProperty.removePropertyChangeListener(this);
					nestedProperty = null;
				} else {
					forcePropertyChange = false;
					oldValue = null;
				}

				try {
					Object bean = PropertyUtils.getProperty(source, properties[0]);
					// nestedProperty was nulled above, so it is non-null here only if getProperty
					// set it again through a re-entrant event, which is accepted only for the same
					// child object.
					if (nestedProperty != null) {
						if (nestedProperty.getSource() != bean) {
							throw new IllegalStateException("Nested property was set during getProperty, and the source object differs from the new source object.");
						}
					} else {
						if (bean != null) {
							nestedProperty = NestedPropertyFactory.instance().getNestedProperty(bean, properties[1]);
							nestedProperty.addPropertyChangeListener(this);
						}
					}
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException("Property " + properties[0] + " is not accessable on " + source, e);
				} catch (InvocationTargetException e) {
					throw new IllegalArgumentException("Property " + properties[0] + " is not accessable on " + source, e);
				} catch (NoSuchMethodException e) {
					throw new IllegalArgumentException("Property " + properties[0] + " is not accessable on " + source, e);
				}

				Object newValue = getValue();
				// Reference comparison picks the branch: distinct references go through
				// firePropertyChange, which still drops them when equal by equals; only identical
				// references reach the forced fire, and only when the old value came from a
				// cleaned child.
				if (oldValue != newValue) {
					firePropertyChange("value", oldValue, newValue);
				} else if (forcePropertyChange) {
					fireForcedPropertyChange("value", oldValue, newValue);
				}
			} else if (evt instanceof IndexedPropertyChangeEvent) {
				// Child events keep their index and values; only the source and the name change,
				// to this adapter and "value".
				fireIndexedPropertyChange("value", ((IndexedPropertyChangeEvent) evt).getIndex(), evt.getOldValue(), evt.getNewValue());
			} else {
				firePropertyChange("value", evt.getOldValue(), evt.getNewValue());
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getValue() {
			// Null whenever an intermediate segment is null, since the chain then ends without a
			// child adapter.
			return nestedProperty != null ? (T) nestedProperty.getValue() : null;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getActualValue() {
			try {
				// Reads the whole path through the bean accessors instead of the adapter chain, so
				// it works after listeners are gone; a null along the path gives null.
				return (T) PropertyUtils.getNestedProperty(getSource(), getPropertyName());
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

		@Override
		public void setNestedValue(Object value) {
			if (nestedProperty != null) {
				nestedProperty.setNestedValue(value);
			}
		}

		/**
		 * Runs after this adapter was unsubscribed from its child, so the child is dropped without
		 * another remove call; its last value is read from the bean, and no change is fired when
		 * it was already null.
		 */
		private void handlePropertyChangeListenerForcedRemove() {
			if (nestedProperty != null) {
				Object oldValue = nestedProperty.getActualValue();
				nestedProperty = null;
				if (oldValue != null) {
					firePropertyChange("value", oldValue, null);
				}
			}
		}

		@Override
		public String getPropertyName() {
			// Rebuilds the dotted path, which is also this adapter's cache key.
			return StringUtils.join(properties, ".");
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getSource() {
			return (T) source;
		}

		@Override
		public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
			super.addPropertyChangeListener(listener);
		}

		@Override
		public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			// Only listeners for all events are supported.
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support addPropertyChangeListener(propertyName,listener)");
		}

		/**
		 * Does nothing when old and new are equal by equals, unless forced.
		 */
		private void firePropertyChange(PropertyChangeEvent evt, boolean forced) {
			if (forced || !ObjectUtils.equals(evt.getOldValue(), evt.getNewValue())) {
				Object[] list = getPropertyChangeListenersInternal();
				for (int i = 0; i < list.length; i++) {
					PropertyChangeListener target = (PropertyChangeListener) list[i];
					target.propertyChange(evt);
				}
			}
		}

		@Override
		public void fireIndexedPropertyChange(String propertyName, int index, Object oldValue, Object newValue) {
			// The after runnable is taken before the before runnable runs, so the finally block
			// still runs it when the before step or a listener throws.
			Runnable after = null;
			try {
				if (NestedPropertyFactory.instance().getBeforeAndAfterFireHandler() != null) {
					after = NestedPropertyFactory.instance().getBeforeAndAfterFireHandler().getAfterFireRunnable();
					NestedPropertyFactory.instance().getBeforeAndAfterFireHandler().getBeforeFireRunnable().run();
				}
				firePropertyChange(new IndexedPropertyChangeEvent(this, propertyName, oldValue, newValue, index), false);
			} finally {
				if (after != null) {
					after.run();
				}
			}
		}

		@Override
		public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
			// Same before and after wrapping as fireIndexedPropertyChange, with a plain event that
			// is dropped when old equals new.
			Runnable after = null;
			try {
				if (NestedPropertyFactory.instance().getBeforeAndAfterFireHandler() != null) {
					after = NestedPropertyFactory.instance().getBeforeAndAfterFireHandler().getAfterFireRunnable();
					NestedPropertyFactory.instance().getBeforeAndAfterFireHandler().getBeforeFireRunnable().run();
				}
				firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue), false);
			} finally {
				if (after != null) {
					after.run();
				}
			}

		}

		@Override
		public void fireForcedPropertyChange(String propertyName, Object oldValue, Object newValue) {
			// Same wrapping, but the event reaches listeners even when old and new are equal.
			Runnable after = null;
			try {
				if (NestedPropertyFactory.instance().getBeforeAndAfterFireHandler() != null) {
					after = NestedPropertyFactory.instance().getBeforeAndAfterFireHandler().getAfterFireRunnable();
					NestedPropertyFactory.instance().getBeforeAndAfterFireHandler().getBeforeFireRunnable().run();
				}
				firePropertyChange(new PropertyChangeEvent(this, propertyName, oldValue, newValue), true);
			} finally {
				if (after != null) {
					after.run();
				}
			}

		}

		@Override
		public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
			return super.getPropertyChangeListeners();
		}

		public synchronized PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support getPropertyChangeListeners(propertyName)");
		}

		@Override
		public synchronized boolean hasListeners(String propertyName) {
			// Only the null name, meaning any listener, is supported; the factory always queries
			// with null.
			if (propertyName != null) {
				throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support hasListeners(propertyName)");
			}
			return super.hasListeners();
		}

		@Override
		public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
			super.removePropertyChangeListener(listener);
			// Each removal checks with the factory, which evicts and disconnects this adapter once
			// it has no listeners left.
			NestedPropertyFactory.instance().cleanupWhenNoLongerUsed(this);
		}

		@Override
		public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support removePropertyChangeListener(propertyName,listener)");
		}

		@Override
		public void installBeforeAndAfterFireHandler(BeforeAndAfterFireHandler beforeAndAfterFireHandler) {
			// Passes the handler on to the source only; this adapter's own fire methods read the
			// handler from the factory when they fire.
			if (source instanceof JavaBean) {
				((JavaBean) source).installBeforeAndAfterFireHandler(beforeAndAfterFireHandler);
			}
		}

		@Override
		public boolean hasFired(PropertyChangeEvent evt) {
			// Uses equals on this adapter, so only events it fired itself count, not those of its
			// source or child.
			return this.equals(evt.getSource());
		}

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this);
		}

		@Override
		public boolean isCleaned() {
			// True once no listener remains.
			return !hasListeners(null);
		}
	}

	/**
	 * Adapter for a single property name: listeners go straight onto the source for that name, so
	 * events come from the source itself and this class fires none.
	 */
	private final static class ManagedProperty implements NestedProperty, JavaBean {

		private Object source;
		private String propertyName;
		/**
		 * Copy of the listeners added through this adapter, kept so listener checks and cleanup
		 * work without asking the source.
		 */
		private PropertyChangeListener[] listeners = null;

		public ManagedProperty(Object source, String propertyName) {
			super();
			this.source = source;
			this.propertyName = propertyName;

		}

		@Override
		public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
			// Listeners are ignored without error on sources that are neither JavaBean nor
			// observable, so such an adapter never has listeners.
			if (source instanceof JavaBean || ObservableHelper.implementsObservable(source)) {
				ObservableHelper.addPropertyChangeListener(source, propertyName, listener);
				listeners = PropertyChangeListenerArrayUtils.add(listeners, listener);
			}
		}

		@Override
		public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support addPropertyChangeListener(propertyName,listener)");
		}

		@Override
		public void fireIndexedPropertyChange(String propertyName, int index, Object oldValue, Object newValue) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support fireIndexedPropertyChange(propertyName,index,oldValue,newValue)");
		}

		@Override
		public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support firePropertyChange(propertyName,oldValue,newValue)");
		}

		@Override
		public void fireForcedPropertyChange(String propertyName, Object oldValue, Object newValue) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support fireForcedPropertyChange(propertyName,oldValue,newValue)");
		}

		@Override
		public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
			if (listeners != null) {
				return listeners.clone();
			}
			return PropertyChangeListenerArrayUtils.EMPTY_ARRAY;
		}

		public synchronized PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support getPropertyChangeListeners(propertyName)");
		}

		@Override
		public synchronized boolean hasListeners(String propertyName) {
			if (propertyName != null) {
				throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support hasListeners(propertyName)");
			}

			if (listeners != null && listeners.length > 0) {
				return true;
			}
			return false;
		}

		@Override
		public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
			if (source instanceof JavaBean || ObservableHelper.implementsObservable(source)) {
				ObservableHelper.removePropertyChangeListener(source, propertyName, listener);
				listeners = PropertyChangeListenerArrayUtils.remove(listeners, listener);
			}
			// Runs even when nothing was removed, so an adapter on a non-observable source is
			// evicted on its first removal call.
			NestedPropertyFactory.instance().cleanupWhenNoLongerUsed(this);
		}

		@Override
		public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			throw new UnsupportedOperationException(getClass().getSimpleName() + " does not support removePropertyChangeListener(propertyName,listener)");
		}

		@Override
		public void installBeforeAndAfterFireHandler(BeforeAndAfterFireHandler beforeAndAfterFireHandler) {
			if (source instanceof JavaBean) {
				((JavaBean) source).installBeforeAndAfterFireHandler(beforeAndAfterFireHandler);
			}
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getValue() {
			try {
				// Reads the current bean value on every call; nothing is cached.
				return (T) PropertyUtils.getProperty(source, propertyName);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Property " + propertyName + " is not accessable", e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("Property " + propertyName + " is not accessable", e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Property " + propertyName + " is not accessable", e);
			}
		}

		@Override
		public <T> T getActualValue() {
			// Nothing is cached here, so the actual value is simply getValue.
			return getValue();
		}
		
		@Override
		public void setNestedValue(Object value) {
			try {
				PropertyUtils.setProperty(source, propertyName, value);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Property " + propertyName + " is not writable", e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("Property " + propertyName + " is not writable", e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Property " + propertyName + " is not writable", e);
			}
		}

		@Override
		public String getPropertyName() {
			return propertyName;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> T getSource() {
			return (T) source;
		}

		@Override
		public boolean hasFired(PropertyChangeEvent evt) {
			// Matches events from the source for this property name; the source is compared with
			// equals, unlike the identity-keyed cache.
			if (this.getSource().equals(evt.getSource()) && this.getPropertyName().equals(evt.getPropertyName())) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			return ToStringBuilder.reflectionToString(this);
		}

		@Override
		public boolean isCleaned() {
			// Cleaned only for a JavaBean source with no listeners left; any other source never
			// counts as cleaned.
			if (!(source instanceof JavaBean) || hasListeners(null)) {
				return false;
			}
			return true;
		}
	}
}
