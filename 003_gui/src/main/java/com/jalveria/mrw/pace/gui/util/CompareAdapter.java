/*
 * Exposes, as a read-only boolean ValueModel, the result of comparing an Observable's named
 * property against a fixed value with a CompareType. When the property name is null, the
 * Observable itself is compared instead. The result is computed in the constructor and again on
 * each matching property change, and a value change fires only when the boolean flips.
 * cleanupAndDisconnect removes the listener added at construction.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.CompareType;
import com.jalveria.util.Log;
import com.jgoodies.binding.beans.Observable;
import com.jgoodies.binding.value.AbstractValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Compares observable.getProperty(property) with value using compareType.
 * If property is null, observable itself is compared.
 * Listens to PropertyChanges
 */
public class CompareAdapter extends AbstractValueModel implements Disposable, PropertyChangeListener {
	private static final long serialVersionUID = 1L;

	private String property;
	private Observable observable = null;
	private Object value = null;
	private CompareType compareType;
	private boolean result = false;
	
	public CompareAdapter(Observable observable, String property, Object value, CompareType compareType) {
		this.compareType = compareType;
		this.property = property;
		this.observable = observable; 
		this.value = value;
		if (property == null) compare(observable);
		else {
			try {
				// The property is read through bean accessors; any access failure is rethrown as
				// IllegalArgumentException naming the property, and the listener is then never
				// registered.
				compare(PropertyUtils.getProperty(observable, property));
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Can not access property " + property, e);
			} catch (InvocationTargetException e) {
				throw new IllegalArgumentException("Can not access property " + property, e);
			} catch (NoSuchMethodException e) {
				throw new IllegalArgumentException("Can not access property " + property, e);
			}			
		}

		observable.addPropertyChangeListener(this);
	}	

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// With no property name, any property event re-evaluates the whole event source object.
		if (property == null) compare(evt.getSource());
		else if (property.equals(evt.getPropertyName())) compare(evt.getNewValue());
	}

	@SuppressWarnings("unchecked")
	private <T> void compare(Object source) {
		boolean oldValue = result;
		if (source == null) {
			// Nulls are settled without calling compareType: a null source matches a null value
			// under EQ, GTE and LTE, and with a non-null value only NEQ holds. For example, a null
			// source against value 5 with GTE yields false.
			if (value == null && (CompareType.EQ.equals(compareType) || CompareType.GTE.equals(compareType) || CompareType.LTE.equals(compareType))) result = true;
			else if (value != null && CompareType.NEQ.equals(compareType)) result = true;
			else result = false;
		} else result = compareType.compare((Comparable<T>) source, (T)value);
		
		Log.debug(this, "compare : " + source +compareType.getOperator() +value + "? : " + result);
		// Since result starts false, a true first result fires a change during construction,
		// before any listener can be attached.
		if (result != oldValue) fireValueChange(oldValue, result);		
	}

	@Override
	public Object getValue() {
		return this.result;
	}

	@Override
	public void setValue(Object newValue) {
		throw new UnsupportedOperationException("IsEmptyAdapter is a readonly Value Model. Cannot set value to " + newValue);
	}

	@Override
	public void cleanupAndDisconnect() {
		if (observable != null) {
			observable.removePropertyChangeListener(this);
		}
	}
}
