/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

/**
 * Holds when all children hold (true without children).
 */
public class AndCondition extends ListCondition {

	public AndCondition(BeanCondition... children) {
		super(Operator.AND, children);
	}
}
