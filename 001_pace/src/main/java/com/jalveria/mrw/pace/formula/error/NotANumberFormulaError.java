/*
 * Same as the division error but with code NAN: the parent stores the formula and the source
 * property names of the formula causing the trouble.
 */
package com.jalveria.mrw.pace.formula.error;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

public class NotANumberFormulaError extends CalculationFormulaError {
	public NotANumberFormulaError(FormulaModel formulaModelInTrouble, SuperValueModel valueModel, FormulaModel formulaModelCausingTrouble) {
		super(ErrorCode.NAN, formulaModelInTrouble, valueModel, formulaModelCausingTrouble);
	}
}
