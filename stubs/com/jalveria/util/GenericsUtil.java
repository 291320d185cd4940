/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type arguments a class gives its generic superclass, e.g. Model from
 * "XNodeParser extends AbstractFormulaNodeParser&lt;Model&gt;".
 */
public final class GenericsUtil {

	private GenericsUtil() {
	}

	/**
	 * Walks up the superclasses of clazz to the first one that is given type arguments and returns
	 * argument index as a class (a parameterized argument gives its raw class). The result is the
	 * raw Class, so callers can assign it to any Class&lt;T&gt;.
	 *
	 * @throws IllegalArgumentException when no superclass of clazz is given type arguments
	 */
	@SuppressWarnings("rawtypes")
	public static Class getTypeArgument(Class<?> clazz, int index) {
		Class<?> current = clazz;
		while (current != null && current != Object.class) {
			Type superType = current.getGenericSuperclass();
			if (superType instanceof ParameterizedType) {
				Type argument = ((ParameterizedType) superType).getActualTypeArguments()[index];
				return (Class) (argument instanceof ParameterizedType ? ((ParameterizedType) argument).getRawType() : argument);
			}
			current = current.getSuperclass();
		}
		throw new IllegalArgumentException(clazz + " has no generic superclass with type arguments");
	}
}
