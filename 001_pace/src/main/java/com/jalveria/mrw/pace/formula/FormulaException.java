/*
 * Checked exception carrying a FormulaError: the message text is filled only for programming
 * errors, and an ExceptionFormulaError contributes its wrapped exception as the cause.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.error.ExceptionFormulaError;
import com.jalveria.mrw.pace.formula.error.FormulaError;

public class FormulaException extends Exception {
    private static final long serialVersionUID = 8286284855773057723L;
    private final FormulaError error;

    public FormulaException(final FormulaError error) {
        // Errors that are not programming errors get an empty message, so the error object
        // returned by getError is where callers find the details.
        super(error.isProgrammingError() ? error.toString() : "");
        if (error instanceof ExceptionFormulaError) {
            initCause(((ExceptionFormulaError) error).getException());
        }
        this.error = error;
    }

    public FormulaError getError() {
        return error;
    }
}
