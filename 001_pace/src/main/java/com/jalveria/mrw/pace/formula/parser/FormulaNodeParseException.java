/*
 * Checked exception for failures while parsing or writing a formula node, with an optional cause.
 */
package com.jalveria.mrw.pace.formula.parser;

public class FormulaNodeParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public FormulaNodeParseException(String message) {
		super(message);
	}
	
	public FormulaNodeParseException(String message, Throwable cause) {
		super(message,cause);
	}
}
