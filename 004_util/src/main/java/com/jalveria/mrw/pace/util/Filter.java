/*
 * Answers, for one element at a time, whether that element is visible.
 */
package com.jalveria.mrw.pace.util;

public interface Filter<E> {
	public boolean isVisible(E element);
}
