/*
 * Holds an error code, a programming-error flag and positional arguments that subclasses read back
 * by index. The array is cloned on the way in and on the way out, so callers cannot replace stored
 * slots, though the elements themselves are shared. The single-argument constructor wraps its
 * argument in a one-element array, and toString prints the code and full argument detail over
 * several lines.
 */
package com.jalveria.mrw.pace.formula.error;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Abstract base class for all errors that can occur when (later)
 * calculating a formula.
 */
public abstract class FormulaError {

	public enum ErrorCode { NULLVALUE, TYPECAST, EXCEPTION, SYNC, FORMULASYNC, OUTOFBOUNDS, DIVBYZERO, VALIDATION, SUBVALIDATION, NAN };

    private final ErrorCode code;
    private final Object[] arguments;
    private final boolean programmingError;
    
    protected FormulaError(final ErrorCode code, boolean programmingError, Object[] arguments) {
        this.code = code;
        this.programmingError = programmingError;
        this.arguments = arguments.clone();
    }

    protected FormulaError(final ErrorCode code, boolean programmingError, Object argument) {
    	this(code,programmingError,new Object[] {argument});
    }

    public ErrorCode getCode() {
        return this.code;
    }

    protected Object[] getArguments() {
    	return arguments.clone();
    }
    
    @Override
    public String toString() {
		return new ToStringBuilder(this,ToStringStyle.MULTI_LINE_STYLE)
			.append("code",code)
			.append("arguments",arguments,true)
			.toString();
    }
    public boolean isProgrammingError() {
    	return programmingError;
    }
}
