/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

/**
 * Holds when its one child does not hold.
 */
public class NotCondition extends ListCondition {

	public NotCondition(BeanCondition child) {
		super(Operator.NOT, child);
	}
}
