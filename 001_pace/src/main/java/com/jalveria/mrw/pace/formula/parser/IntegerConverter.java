/*
 * Converts between Integer values and their decimal text for the parser, through one shared
 * instance.
 */
package com.jalveria.mrw.pace.formula.parser;

/**
 * Singleton. Non-numeric text makes Integer.valueOf throw NumberFormatException, which parse wraps.
 */
public class IntegerConverter extends AbstractDataTypeConverter<Integer> {

	private static IntegerConverter instance = new IntegerConverter();

	private IntegerConverter() {
	}

	@Override
	public Integer fromString(String s) {
		// Accepts an optional sign and decimal digits only; null text also ends in
		// NumberFormatException.
		return Integer.valueOf(s);
	}

	@Override
	public String toString(Integer carrier) {
		return carrier.toString();
	}

	public static IntegerConverter instance() {
		return instance;
	}
}
