/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

/**
 * Holds when the Boolean property is TRUE (null does not count).
 */
public class TrueCondition extends EqualsCondition<Boolean> {

	public TrueCondition(String propertyName) {
		super(propertyName, Boolean.TRUE);
	}
}
