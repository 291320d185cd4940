/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set that compares its elements by identity (==), not by equals. It iterates in insertion
 * order, so listeners kept in it are called in the order they were added.
 */
public class IdentityHashSet<E> extends AbstractSet<E> {

	private final Map<IdentityKey, E> map = new LinkedHashMap<IdentityKey, E>();

	public IdentityHashSet() {
	}

	@Override
	public Iterator<E> iterator() {
		return map.values().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean contains(Object o) {
		return map.containsKey(new IdentityKey(o));
	}

	@Override
	public boolean add(E e) {
		IdentityKey key = new IdentityKey(e);
		if (map.containsKey(key)) {
			return false;
		}
		map.put(key, e);
		return true;
	}

	@Override
	public boolean remove(Object o) {
		IdentityKey key = new IdentityKey(o);
		if (!map.containsKey(key)) {
			return false;
		}
		map.remove(key);
		return true;
	}

	@Override
	public void clear() {
		map.clear();
	}

	private static final class IdentityKey {
		private final Object object;

		IdentityKey(Object object) {
			this.object = object;
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof IdentityKey && ((IdentityKey) obj).object == object;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(object);
		}
	}
}
