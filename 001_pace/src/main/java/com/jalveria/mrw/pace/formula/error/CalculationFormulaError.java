/*
 * Builds a property error, not flagged as a programming error, from the formula in trouble and the
 * source property names the value model reports for the formula causing the trouble.
 */
package com.jalveria.mrw.pace.formula.error;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

public class CalculationFormulaError extends PropertyFormulaError {
	public CalculationFormulaError(ErrorCode errorCode, FormulaModel formulaModelInTrouble, SuperValueModel valueModel, FormulaModel formulaModelCausingTrouble) {
		super(errorCode, new Object[] {formulaModelInTrouble,valueModel.getSourcePropertyNames(formulaModelCausingTrouble, true)});
	}
}
