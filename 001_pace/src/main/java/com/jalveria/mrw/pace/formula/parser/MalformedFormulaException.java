/*
 * Checked exception that carries only a message and has no cause constructor.
 */
package com.jalveria.mrw.pace.formula.parser;

public class MalformedFormulaException extends Exception {

	private static final long serialVersionUID = 1L;

	public MalformedFormulaException(String message) {
		super(message);
	}

}
