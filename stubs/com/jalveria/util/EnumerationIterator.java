/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Lets an Enumeration be walked with an Iterator or a for-each loop. Like the enumeration itself,
 * it can be walked once.
 */
public class EnumerationIterator<E> implements Iterable<E> {

	private final Enumeration<E> enumeration;

	public EnumerationIterator(Enumeration<E> enumeration) {
		this.enumeration = enumeration;
	}

	public Iterator<E> iterator() {
		return new Iterator<E>() {
			public boolean hasNext() {
				return enumeration.hasMoreElements();
			}

			public E next() {
				return enumeration.nextElement();
			}
		};
	}
}
