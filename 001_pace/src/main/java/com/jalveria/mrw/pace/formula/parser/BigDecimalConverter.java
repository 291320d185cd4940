/*
 * Singleton converter for BigDecimal that uses the string constructor and toString; malformed text
 * raises NumberFormatException, which parse wraps in DataTypeConverterException.
 */
package com.jalveria.mrw.pace.formula.parser;

import java.math.BigDecimal;

public class BigDecimalConverter extends AbstractDataTypeConverter<BigDecimal> {

	private static BigDecimalConverter instance = new BigDecimalConverter();

	private BigDecimalConverter() {
	}

	@Override
	public BigDecimal fromString(String s) {
		return new BigDecimal(s);
	}

	@Override
	public String toString(BigDecimal carrier) {
		return carrier.toString();
	}

	public static BigDecimalConverter instance() {
		return instance;
	}
}
