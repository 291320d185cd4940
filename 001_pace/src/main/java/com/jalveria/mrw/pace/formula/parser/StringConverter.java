/*
 * Identity converter for String: both directions return the input unchanged, so the parse cache
 * simply maps each string to itself.
 */
package com.jalveria.mrw.pace.formula.parser;

public class StringConverter extends AbstractDataTypeConverter<String> {

	private static StringConverter instance = new StringConverter();

	private StringConverter() {
	}

	@Override
	public String fromString(String s) {
		return s;
	}

	@Override
	public String toString(String carrier) {
		return carrier;
	}

	public static StringConverter instance() {
		return instance;
	}
}
