/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

import com.jalveria.util.CompareType;

/**
 * Holds when "property compareType value" holds for the bean.
 */
public class CompareCondition<X extends Comparable<X>> extends SingleBeanCondition<X> {

	public CompareCondition(String propertyName, CompareType compareType, X value) {
		super(propertyName, compareType, value);
	}
}
