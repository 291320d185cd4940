/*
 * Records a VALIDATION error, not flagged as a programming error, for one formula with a whole
 * collection of comparisons and a message type, which the getters read back from positions 1 and
 * 2.
 */
package com.jalveria.mrw.pace.formula.error;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.util.Comparison;

import java.util.Collection;

public class CombinedValidationFormulaError extends FormulaError {

    public CombinedValidationFormulaError(FormulaModel formulaModelInTrouble, Collection<Comparison> comparisons, ValidationMessageType messageType) {
        super(ErrorCode.VALIDATION,false,new Object[] {formulaModelInTrouble, comparisons, messageType});
    }
    @SuppressWarnings("unchecked")
	public Collection<Comparison> getComparisons() {
    	return (Collection<Comparison>) getArguments()[1];
    }
    public ValidationMessageType getMessageType() {
    	return (ValidationMessageType) getArguments()[2];
    }
}
