package com.jalveria.mrw.pace.formula.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Map kept in two arrays exactly as long as its entry count, to hold many small maps with little
 * memory. Lookups are linear; iteration follows the stored order, which is the insertion order
 * unless sortEntries reorders it. Entries are read-only views;
 * only put adds or replaces entries. Not thread-safe.
 */
public class MinimalSizeMap<K, V> extends AbstractMap<K, V> {

	private Object[] keys;
	private Object[] values;

	public MinimalSizeMap(K key, V value) {
		keys = new Object[] { key };
		values = new Object[] { value };
	}

	public MinimalSizeMap(Map<? extends K, ? extends V> map) {
		keys = new Object[map.size()];
		values = new Object[map.size()];
		int i = 0;
		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			keys[i] = entry.getKey();
			values[i] = entry.getValue();
			i++;
		}
	}

	private int indexOf(Object key) {
		for (int i = 0; i < keys.length; i++) {
			if (key == null ? keys[i] == null : key.equals(keys[i])) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int size() {
		return keys.length;
	}

	@SuppressWarnings("unchecked")
	@Override
	public V get(Object key) {
		int index = indexOf(key);
		return index < 0 ? null : (V) values[index];
	}

	@SuppressWarnings("unchecked")
	@Override
	public V put(K key, V value) {
		int index = indexOf(key);
		if (index >= 0) {
			V old = (V) values[index];
			values[index] = value;
			return old;
		}
		keys = Arrays.copyOf(keys, keys.length + 1);
		values = Arrays.copyOf(values, values.length + 1);
		keys[keys.length - 1] = key;
		values[values.length - 1] = value;
		return null;
	}

	/**
	 * Reorders the stored entries, and so the iteration order, with the given comparator.
	 */
	@SuppressWarnings("unchecked")
	protected void sortEntries(Comparator<? super Map.Entry<K, V>> comparator) {
		Map.Entry<K, V>[] entries = new Map.Entry[keys.length];
		for (int i = 0; i < keys.length; i++) {
			entries[i] = new SimpleImmutableEntry<K, V>((K) keys[i], (V) values[i]);
		}
		Arrays.sort(entries, comparator);
		for (int i = 0; i < entries.length; i++) {
			keys[i] = entries[i].getKey();
			values[i] = entries[i].getValue();
		}
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public int size() {
				return keys.length;
			}

			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				return new Iterator<Map.Entry<K, V>>() {
					private int next = 0;

					@Override
					public boolean hasNext() {
						return next < keys.length;
					}

					@SuppressWarnings("unchecked")
					@Override
					public Map.Entry<K, V> next() {
						if (!hasNext()) {
							throw new NoSuchElementException();
						}
						Map.Entry<K, V> entry = new SimpleImmutableEntry<K, V>((K) keys[next], (V) values[next]);
						next++;
						return entry;
					}
				};
			}
		};
	}
}
