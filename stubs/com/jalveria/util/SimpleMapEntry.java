/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

/**
 * Map entry whose key can be changed as well as its value.
 */
public class SimpleMapEntry<K, V> implements Map.Entry<K, V> {

	private K key;

	private V value;

	public SimpleMapEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	public V getValue() {
		return value;
	}

	/**
	 * @return the previous value
	 */
	public V setValue(V value) {
		V old = this.value;
		this.value = value;
		return old;
	}

	/**
	 * As Map.Entry asks: equal key and equal value.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Map.Entry)) {
			return false;
		}
		Map.Entry<?, ?> other = (Map.Entry<?, ?>) obj;
		return ObjectUtils.equals(key, other.getKey()) && ObjectUtils.equals(value, other.getValue());
	}

	/**
	 * As Map.Entry asks: hash of the key xor hash of the value.
	 */
	@Override
	public int hashCode() {
		return ObjectUtils.hashCode(key) ^ ObjectUtils.hashCode(value);
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
