/*
 * Replaces a library of the maker (com.jalveria.aspects.observable) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.aspects.observable.impl;

import java.beans.PropertyChangeListener;

/**
 * Copy-on-write helpers for listener arrays: the argument array is never changed.
 */
public final class PropertyChangeListenerArrayUtils {

	public static final PropertyChangeListener[] EMPTY_ARRAY = new PropertyChangeListener[0];

	private PropertyChangeListenerArrayUtils() {
	}

	/** @return a new array holding the listeners of arr (may be null) and then the listener */
	public static PropertyChangeListener[] add(PropertyChangeListener[] arr, PropertyChangeListener listener) {
		if (listener == null) {
			return arr;
		}
		int length = arr == null ? 0 : arr.length;
		PropertyChangeListener[] result = new PropertyChangeListener[length + 1];
		if (length > 0) {
			System.arraycopy(arr, 0, result, 0, length);
		}
		result[length] = listener;
		return result;
	}

	/**
	 * @return a new array without the first occurrence of the listener, arr itself when it does not hold it,
	 *         null when nothing is left
	 */
	public static PropertyChangeListener[] remove(PropertyChangeListener[] arr, PropertyChangeListener listener) {
		if (arr == null) {
			return null;
		}
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == listener || (listener != null && listener.equals(arr[i]))) {
				if (arr.length == 1) {
					return null;
				}
				PropertyChangeListener[] result = new PropertyChangeListener[arr.length - 1];
				System.arraycopy(arr, 0, result, 0, i);
				System.arraycopy(arr, i + 1, result, i, arr.length - i - 1);
				return result;
			}
		}
		return arr;
	}
}
