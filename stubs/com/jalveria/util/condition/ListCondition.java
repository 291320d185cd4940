/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

import java.util.Arrays;
import java.util.List;

/**
 * Combines child conditions with an operator: AND (all hold), OR (at least one holds) or NOT (the
 * one child does not hold).
 */
public abstract class ListCondition implements BeanCondition {

	public enum Operator {
		AND, OR, NOT
	}

	private final Operator operator;

	private final List<BeanCondition> children;

	protected ListCondition(Operator operator, BeanCondition... children) {
		this.operator = operator;
		this.children = Arrays.asList(children);
	}

	public Operator getOperator() {
		return operator;
	}

	/**
	 * @return the children in the order given
	 */
	public List<BeanCondition> getChildren() {
		return children;
	}

	public boolean isValid(Object bean) {
		switch (operator) {
		case AND:
			for (BeanCondition child : children) {
				if (!child.isValid(bean)) {
					return false;
				}
			}
			return true;
		case OR:
			for (BeanCondition child : children) {
				if (child.isValid(bean)) {
					return true;
				}
			}
			return false;
		default:
			return !children.get(0).isValid(bean);
		}
	}
}
