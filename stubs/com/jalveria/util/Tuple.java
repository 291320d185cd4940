/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import org.apache.commons.lang.ObjectUtils;

/**
 * Immutable pair of a key and a value.
 */
public class Tuple<K, V> {

	private final K key;

	private final V value;

	public Tuple(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public static <K, V> Tuple<K, V> createTuple(K key, V value) {
		return new Tuple<K, V>(key, value);
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Tuple)) {
			return false;
		}
		Tuple<?, ?> other = (Tuple<?, ?>) obj;
		return ObjectUtils.equals(key, other.key) && ObjectUtils.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return 31 * ObjectUtils.hashCode(key) + ObjectUtils.hashCode(value);
	}

	@Override
	public String toString() {
		return "(" + key + ", " + value + ")";
	}
}
