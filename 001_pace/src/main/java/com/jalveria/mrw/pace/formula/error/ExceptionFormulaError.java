/*
 * Wraps a Throwable as an EXCEPTION error flagged as a programming error; getException reads it
 * back.
 */
package com.jalveria.mrw.pace.formula.error;

public class ExceptionFormulaError extends FormulaError {
    public ExceptionFormulaError(Throwable t) {
        super(ErrorCode.EXCEPTION,true,t);
    }
    public Throwable getException() {
    	return (Throwable) getArguments()[0];
    }
}
