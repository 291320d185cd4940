/*
 * Replaces a library of the maker (com.jalveria.util.condition) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util.condition;

import com.jalveria.util.CompareType;
import com.jalveria.util.PropertyDescriptor;

/**
 * Compares one (nested) property of the bean with a value: "propertyName compareType value".
 */
public abstract class SingleBeanCondition<X extends Comparable<X>> implements BeanCondition {

	private final String propertyName;

	private final CompareType compareType;

	private final X value;

	protected SingleBeanCondition(String propertyName, CompareType compareType, X value) {
		this.propertyName = propertyName;
		this.compareType = compareType;
		this.value = value;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public CompareType getCompareType() {
		return compareType;
	}

	public X getValue() {
		return value;
	}

	/**
	 * Reads the property path on the bean (a null link on the way gives null) and compares it with
	 * the value; null is only equal to null (see CompareType.compare).
	 *
	 * @throws IllegalArgumentException when the bean has no such property
	 */
	@SuppressWarnings("unchecked")
	public boolean isValid(Object bean) {
		Object actual = new PropertyDescriptor(bean, propertyName).getPropertyValue();
		return compareType.compare((Comparable<X>) actual, value);
	}
}
