package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.Log;
import com.jgoodies.binding.beans.Observable;
import com.jgoodies.binding.list.ObservableList;
import com.jgoodies.binding.value.AbstractValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Read-only boolean value model. It reports whether an observed value is empty, or not empty when
 * whenEmpty is false, and refreshes on every change event.
 */
public class IsEmptyAdapter
		extends AbstractValueModel
		implements PropertyChangeListener, ListDataListener, Disposable {


	private static final long serialVersionUID = 1L;

	private String property;


	private boolean whenEmpty;
	/**
	 * Starts false, so the first setVisibility in the constructor fires a change from false if the
	 * initial state is true.
	 */
	private boolean isEmpty;
	private Observable observable = null;
	private ObservableList<?> observableList=null;

	/**
	 * Create IsEmptyAdapter that listens to an Observable Object
	 * @param observable the observed object
	 * @param property the property to check, or null to check the object itself
	 * @param whenEmpty whether the value is true when empty or when not empty
	 */
	public IsEmptyAdapter(Observable observable,
			String property,
			boolean whenEmpty) {
		
		this.whenEmpty = whenEmpty;
		this.property = property;
		this.observable = observable;
		// With no property, the observed object itself is tested; a plain bean that is not a
		// Collection, array, String, Integer or Boolean therefore counts as non-empty.
		if (property==null){
			setVisibility(observable);	
		} else {
			try {
				// The initial value is read through bean getters; any reflection failure is
				// rethrown unchecked, so a bad property name fails at construction.
				setVisibility(PropertyUtils.getProperty(observable, property));
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Can not access property " + property, e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("Can not access property " + property, e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Can not access property " + property, e);
			} 
		}
		// Registered only after the first value is computed, so construction itself does not
		// trigger propertyChange.
		observable.addPropertyChangeListener(this);

	}

	public IsEmptyAdapter(Observable observable,
			String property) {
		this(observable, property, true);		
	}
	
	/**
	 * Create IsEmptyAdapter for an observable list model
	 * @param observableList the observed list
	 * @param whenEmpty whether the value is true when empty or when not empty
	 */
	public IsEmptyAdapter(ObservableList<?> observableList,
			boolean whenEmpty) {
		
		this.whenEmpty = whenEmpty;
		this.property = null;
		this.observableList = observableList;
		setVisibility(observableList);
		observableList.addListDataListener(this);

	}

	public IsEmptyAdapter(ObservableList<?> observableList) {
		this(observableList, true);		
	}	
	
	/**
	 * An property changed of the things I am observing
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Without a property, the event source (the observable) is retested; with one, only events
		// for that property name count, and the new value comes from the event.
		if (property==null){
			setVisibility(evt.getSource());
		} else if (property.equals(evt.getPropertyName())) {
			setVisibility(evt.getNewValue());
		}
	}

	private void setVisibility(Object source) {
		boolean objectIsEmpty = isEmpty(source);
		boolean oldValue = this.isEmpty;
		// This equals whenEmpty == objectIsEmpty. For example, with whenEmpty false, an empty list
		// gives false and a list of two gives true.
		this.isEmpty
				= (whenEmpty && objectIsEmpty)
				|| (!whenEmpty && !objectIsEmpty);
		fireValueChange(oldValue, this.isEmpty);
	}

	/**
	 * Checks whether the given object counts as empty: false, zero,
	 * an empty array or collection, a blank string, or null.
	 */
	private boolean isEmpty(Object o) {
		// Only Integer is tested for zero; a Long or BigDecimal zero is non-null and counts as not
		// empty.
		if (o instanceof Boolean) {
			return !(((Boolean) o).booleanValue());
		} else if (o instanceof Integer) {
			if (((Integer) o).intValue() == 0) {
				return true;
			} else {
				return false;
			}
		} else if (o instanceof Object[]) {
			if (((Object[]) o).length == 0) {
				return true;
			} else {
				return false;
			}
		} else if (o instanceof Collection) {
			if (((Collection) o).size() == 0) {
				return true;
			} else {
				return false;
			}
		} else if (o instanceof String) {
			// Whitespace-only strings count as empty, because the string is trimmed first.
			if (((String) o).trim().length() == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			Log.debug(this, "Is empty if object is null: "+o);
			if (o == null) {
				return true;
			} else {
				return false;
			}	
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void contentsChanged(ListDataEvent evt) {
		// The event source is the list model, which as an ObservableList is a Collection, so
		// emptiness is its size.
		setVisibility(evt.getSource());
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void intervalAdded(ListDataEvent evt) {
		setVisibility(evt.getSource());	
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void intervalRemoved(ListDataEvent evt) {
		setVisibility(evt.getSource());
	}

	/**
	 * Get the value.
	 * 
	 * @return Returns a Boolean
	 */
	@Override
	public Object getValue() {
		return isEmpty;
	}

	/**
	 * This value model is read only.
	 * 
	 * @param newValue
	 *            ignored
	 * 
	 * @throws UnsupportedOperationException
	 *             always
	 */
	public void setValue(Object newValue) {
		throw new UnsupportedOperationException("IsEmptyAdapter is a readonly Value Model. Cannot set value to "+newValue);
	}


	/* (non-Javadoc)
	 * @see com.jalveria.mrw.pace.util.Disposable#cleanupAndDisconnect()
	 */
	@Override
	public void cleanupAndDisconnect() {
		if (observable !=null){
			observable.removePropertyChangeListener(this);
		}
		if (observableList!=null){
			observableList.removeListDataListener(this);
		}
	}

}
