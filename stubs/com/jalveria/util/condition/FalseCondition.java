/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

/**
 * Holds when the Boolean property is FALSE (null does not count).
 */
public class FalseCondition extends EqualsCondition<Boolean> {

	public FalseCondition(String propertyName) {
		super(propertyName, Boolean.FALSE);
	}
}
