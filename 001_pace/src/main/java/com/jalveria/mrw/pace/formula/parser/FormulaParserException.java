package com.jalveria.mrw.pace.formula.parser;

/**
 * Unchecked failure while setting up the parser, parsing definitions or writing them back.
 */
public class FormulaParserException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FormulaParserException(String message) {
		super(message);
	}

	public FormulaParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
