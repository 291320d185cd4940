/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

/**
 * Holds when at least one child holds (false without children).
 */
public class OrCondition extends ListCondition {

	public OrCondition(BeanCondition... children) {
		super(Operator.OR, children);
	}
}
