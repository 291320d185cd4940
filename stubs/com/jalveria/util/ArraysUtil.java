/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.lang.reflect.Array;
import java.util.List;

/**
 * Array helpers that keep the component type of the arrays they make.
 */
public final class ArraysUtil {

	private ArraysUtil() {
	}

	/**
	 * @return the array itself when it holds at least length elements, otherwise a new array of
	 *         the same component type with exactly that length
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] assureLength(T[] array, int length) {
		if (array.length >= length) {
			return array;
		}
		return (T[]) Array.newInstance(array.getClass().getComponentType(), length);
	}

	/**
	 * @return a new array of the given type holding source[from] up to, not including, source[to]
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] copyOfRange(T[] source, int from, int to, Class<T> type) {
		T[] result = (T[]) Array.newInstance(type, to - from);
		System.arraycopy(source, from, result, 0, to - from);
		return result;
	}

	/**
	 * @return a new array of the given type: the elements first, then the array
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] addElementsAtStart(T[] array, Class<T> type, T[] elements) {
		T[] result = (T[]) Array.newInstance(type, elements.length + array.length);
		System.arraycopy(elements, 0, result, 0, elements.length);
		System.arraycopy(array, 0, result, elements.length, array.length);
		return result;
	}

	/**
	 * @return a new array of the given type holding the list's elements in order
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] fromList(List<? extends T> list, Class<T> type) {
		T[] result = (T[]) Array.newInstance(type, list.size());
		return list.toArray(result);
	}
}
