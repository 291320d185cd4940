/*
 * Converts enum constants to and from their exact constant name, with one shared converter per
 * enum class, created the first time instance is asked for that class.
 */
package com.jalveria.mrw.pace.formula.parser;

import java.util.HashMap;
import java.util.Map;

public class EnumConverter<T extends Enum<T>> extends AbstractDataTypeConverter<T> {

	private static final Map<Class<?>,EnumConverter<?>> cache = new HashMap<Class<?>,EnumConverter<?>>(); 
	
	private Class<T> type;

	private EnumConverter(Class<T> type) {
		this.type = type;
	}

	@Override
	public Class<T> getType() {
		return type;
	}

	@Override
	public T fromString(String s) {
		// Enum.valueOf is case-sensitive and throws IllegalArgumentException for an unknown name;
		// parse wraps that exception.
		return Enum.valueOf(getType(),s);
	}

	@Override
	public String toString(T carrier) {
		return carrier.name();
	}

	@SuppressWarnings("unchecked")
	public static final <E extends Enum<E>> EnumConverter<E> instance(Class<E> type) {
		if (!cache.containsKey(type)) {
			cache.put(type, new EnumConverter<E>(type));
		}
		return (EnumConverter<E>) cache.get(type);
	}
}
