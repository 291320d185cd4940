/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

/**
 * A condition on a bean, e.g. "property x equals 3" or an and/or/not of such conditions.
 */
public interface BeanCondition {

	boolean isValid(Object bean);
}
