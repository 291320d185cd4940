/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

/**
 * A boolean with a third state, UNDEFINED, that stands for "not known" (null as a Boolean). The
 * constant names appear in data and formula text.
 */
public enum TriStateBoolean {
	TRUE(Boolean.TRUE), FALSE(Boolean.FALSE), UNDEFINED(null);

	private final Boolean value;

	private TriStateBoolean(Boolean value) {
		this.value = value;
	}

	/**
	 * @return TRUE or FALSE as a Boolean, null for UNDEFINED
	 */
	public Boolean toBoolean() {
		return value;
	}

	/**
	 * @param value may be null, which gives UNDEFINED
	 */
	public static TriStateBoolean forBoolean(Boolean value) {
		if (value == null) {
			return UNDEFINED;
		}
		return value.booleanValue() ? TRUE : FALSE;
	}
}
