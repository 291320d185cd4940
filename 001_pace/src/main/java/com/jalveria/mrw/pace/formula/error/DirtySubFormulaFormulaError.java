/*
 * Records a FORMULASYNC error, not flagged as a programming error, holding the formula in trouble
 * and the formula's value model.
 */
package com.jalveria.mrw.pace.formula.error;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;

public class DirtySubFormulaFormulaError extends FormulaError {
	public DirtySubFormulaFormulaError(FormulaModel formulaModelInTrouble, ValueModel formulaValueModel) {
		super(ErrorCode.FORMULASYNC,false,new Object[] {formulaModelInTrouble,formulaValueModel});
	}
}
