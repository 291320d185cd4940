/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

/**
 * Helpers for enum values.
 */
public final class EnumUtil {

	private EnumUtil() {
	}

	/**
	 * True when value is one of the candidates (identity; a null value matches a null candidate).
	 */
	public static boolean equalsOneOf(Enum<?> value, Enum<?>... candidates) {
		for (Enum<?> candidate : candidates) {
			if (candidate == value) {
				return true;
			}
		}
		return false;
	}
}
