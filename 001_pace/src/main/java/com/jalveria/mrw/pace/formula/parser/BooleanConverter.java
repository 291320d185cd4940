/*
 * Singleton Boolean converter that accepts exactly "true" or "false".
 */
package com.jalveria.mrw.pace.formula.parser;

import org.apache.commons.lang.BooleanUtils;

public class BooleanConverter extends AbstractDataTypeConverter<Boolean> {

	private static BooleanConverter instance = new BooleanConverter();

	private BooleanConverter() {
	}

	@Override
	public Boolean fromString(String s) {
		// BooleanUtils compares with case-sensitive equality and throws IllegalArgumentException
		// for any other text, such as "yes" or "TRUE"; parse wraps that exception.
		return BooleanUtils.toBoolean(s,Boolean.TRUE.toString(),Boolean.FALSE.toString());
	}
	
	@Override
	public String toString(Boolean carrier) {
		return carrier.toString();
	}

	public static BooleanConverter instance() {
		return instance;
	}
}
