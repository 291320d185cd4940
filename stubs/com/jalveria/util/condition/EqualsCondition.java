/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

import com.jalveria.util.CompareType;

/**
 * Holds when the property equals the value (by compareTo).
 */
public class EqualsCondition<X extends Comparable<X>> extends CompareCondition<X> {

	public EqualsCondition(String propertyName, X value) {
		super(propertyName, CompareType.EQ, value);
	}
}
