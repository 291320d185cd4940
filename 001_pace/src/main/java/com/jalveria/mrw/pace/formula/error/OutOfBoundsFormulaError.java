/*
 * Records OUTOFBOUNDS errors in two forms. One holds the source property names of the index
 * formula and is not a programming error. The other holds a raw index and an empty name set and is
 * flagged as a programming error.
 */
package com.jalveria.mrw.pace.formula.error;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.util.Collections;

public class OutOfBoundsFormulaError extends PropertyFormulaError {
    public OutOfBoundsFormulaError(FormulaModel formulaModelInTrouble, SuperValueModel valueModel, FormulaModel indexFormulaModel) {
        super(ErrorCode.OUTOFBOUNDS,new Object[] {formulaModelInTrouble,valueModel.getSourcePropertyNames(indexFormulaModel, true)});
    }
    public OutOfBoundsFormulaError(FormulaModel formulaModelInTrouble, int index) {
        super(ErrorCode.OUTOFBOUNDS, true, new Object[] {formulaModelInTrouble,index,Collections.emptySet()});
    }
}
