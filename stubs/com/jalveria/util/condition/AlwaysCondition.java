/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

/**
 * Holds for every bean. There is one instance, ALWAYS.
 */
public final class AlwaysCondition implements BeanCondition {

	public static final AlwaysCondition ALWAYS = new AlwaysCondition();

	private AlwaysCondition() {
	}

	public boolean isValid(Object bean) {
		return true;
	}
}
