/*
 * Records a VALIDATION error with six arguments in order: formula, failing comparison, min and max
 * comparisons, message type, and the validated property name, which getErrorProperties returns
 * from the last slot. The value and type getters read the failing comparison at position 1. The
 * shorter constructor stores null for min and max, so their getters return null instead of casting
 * a comparison.
 */
package com.jalveria.mrw.pace.formula.error;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.util.Comparison;
import com.jalveria.util.CompareType;

public class ValidationFormulaError extends PropertyFormulaError {
    public ValidationFormulaError(FormulaModel formulaModelInTrouble, Comparison errorComparison, Comparison minComparison, Comparison maxComparison, ValidationMessageType messageType) {
    	super(ErrorCode.VALIDATION,new Object[] {formulaModelInTrouble, errorComparison, minComparison, maxComparison, messageType,
    			errorComparison.getValidatedPropertyName()});
	}

    public ValidationFormulaError(FormulaModel formulaModelInTrouble, Comparison errorComparison, ValidationMessageType messageType) {
    	super(ErrorCode.VALIDATION,new Object[] {formulaModelInTrouble, errorComparison, null, null, messageType,
    			errorComparison.getValidatedPropertyName()});
	}

	public FormulaModel getFormulaInTrouble() {
		return ((FormulaModel) getArguments()[0]);
	}

	public Object getActualValue() {
		return ((Comparison)getArguments()[1]).getActualValue();
	}
	public Object getErrorCompareValue() {
		return ((Comparison)getArguments()[1]).getCompareValue();
	}
	public CompareType getErrorCompareType() {
		return ((Comparison)getArguments()[1]).getCompareType();
	}

	public Object getMinCompareValue() {
		return getArguments()[2] != null ? ((Comparison)getArguments()[2]).getCompareValue() : null;
	}
	public CompareType getMinCompareType() {
		return getArguments()[2] != null ? ((Comparison)getArguments()[2]).getCompareType() : null;
	}
	public Object getMaxCompareValue() {
		return getArguments()[3] != null ? ((Comparison)getArguments()[3]).getCompareValue() : null;
	}
	public CompareType getMaxCompareType() {
		return getArguments()[3] != null ? ((Comparison)getArguments()[3]).getCompareType() : null;
	}

	public ValidationMessageType getMessageType() {
		return (ValidationMessageType) getArguments()[4];
	}

}
