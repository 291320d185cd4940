/*
 * Checked exception for string conversion failures, carrying either a message or the underlying
 * cause.
 */
package com.jalveria.mrw.pace.formula.parser;

public class DataTypeConverterException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataTypeConverterException(String message) {
		super(message);
	}
	
	public DataTypeConverterException(Throwable cause) {
		super(cause);
	}
}
