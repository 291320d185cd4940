/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.util.List;

/**
 * Holds a list as an object of its own, so the list can be selected or shown as one item. The
 * wrapped list is kept as given (callers compare it by identity).
 */
public class ListWrapper<E> {

	private final List<E> wrappedList;

	public ListWrapper(List<E> wrappedList) {
		this.wrappedList = wrappedList;
	}

	public List<E> getWrappedList() {
		return wrappedList;
	}
}
