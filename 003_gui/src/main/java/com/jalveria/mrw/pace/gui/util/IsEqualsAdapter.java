package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.Log;
import com.jgoodies.binding.beans.Observable;
import com.jgoodies.binding.value.AbstractValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Read-only boolean value model. It reports whether an observed value equals a fixed value, or a
 * property of a second observable, or differs from it when whenEquals is false.
 */
public class IsEqualsAdapter
		extends AbstractValueModel
		implements PropertyChangeListener, Disposable {


	private static final long serialVersionUID = 1L;

	private String property;


	private boolean whenEquals;
	private boolean isEqual;
	private Observable observable = null;
	private Observable valueObservable = null;
	private String valueProperty = null;
	private Object value = null;


	/**
	 * Create IsEqualsAdapter that listens to an Observable Object
	 * @param observable the observed object
	 * @param property the property to compare, or null to compare the object itself
	 * @param value the value to compare with
	 * @param valueProperty the property of the value to compare with, if the value is Observable
	 * @param whenEqualsValue whether the value is true when equal or when not equal
	 */
	public IsEqualsAdapter(Observable observable,
			String property,
			Object value, 
			String valueProperty,
			boolean whenEqualsValue) {

		this.whenEquals = whenEqualsValue;
		this.property = property;
		this.observable = observable;
		this.value = value;
		// If value is Observable, both objects notify this adapter, and propertyChange tells them
		// apart by event source.
		observable.addPropertyChangeListener(this);
		if (value instanceof Observable){
			this.valueObservable = (Observable) value;			
			this.valueProperty = valueProperty;
			valueObservable.addPropertyChangeListener(this);
		}
		// Computes the initial state after the listeners are attached; reflection failures surface
		// here as IllegalArgumentException.
		resetEquals();
	}


	private void resetEquals() {
		// When the compared value is a property of an Observable, the field value is replaced by
		// that property's current value. The Observable is kept separately in valueObservable.
		if (valueObservable!=null && valueProperty!=null){
			try {
				value = PropertyUtils.getProperty(valueObservable, valueProperty);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Can not access property " + valueProperty, e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("Can not access property " + valueProperty, e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Can not access property " + valueProperty, e);
			}
		}
		if (property==null){
			setEquals(observable);	
		} else {
			try {
				setEquals(PropertyUtils.getProperty(observable, property));
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Can not access property " + property, e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("Can not access property " + property, e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Can not access property " + property, e);
			} 
		}
	}

	public IsEqualsAdapter(Observable observable,
			String property,
			Object value,
			boolean whenEquals){
		this(observable, property, value, null, whenEquals);
	}

	public IsEqualsAdapter(Observable observable,
			String property,
			Object value) {
		this(observable, property, value, true);		
	}


	/**
	 * An property changed of the things I am observing
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Source identity decides which side changed. A change on the value side recomputes from
		// the current state, while a change on the observed side uses the event's new value.
		if (evt.getSource()==valueObservable){
			if (valueProperty==null){
				resetEquals();
			} else if (valueProperty.equals(evt.getPropertyName())) {
				resetEquals();
			}
		} else {
			if (property==null){
				setEquals(evt.getSource());
			} else if (property.equals(evt.getPropertyName())) {
				setEquals(evt.getNewValue());
			}			
		}
	}

	private void setEquals(Object source) {
		// Two nulls count as equal; otherwise equals() of the compared value decides, so a null
		// value never matches a non-null source.
		boolean objectIsEquals = (value==null && source==null) || (value!=null && value.equals(source));
		Log.debug(this, "Checking is equals? : "+value+":"+source+" "+objectIsEquals+" "+whenEquals);
		boolean oldValue = this.isEqual;
		// This equals whenEquals == objectIsEquals.
		this.isEqual
		= (whenEquals && objectIsEquals)
		|| (!whenEquals && !objectIsEquals);
		fireValueChange(oldValue, this.isEqual);
	}


	/**
	 * Get the value.
	 * 
	 * @return Returns a Boolean
	 */
	@Override
	public Object getValue() {
		return isEqual;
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
		if (valueObservable !=null){
			valueObservable.removePropertyChangeListener(this);
		}
	}


}
