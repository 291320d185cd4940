/*
 * Records TYPECAST errors, flagged as programming errors, for a formula, an interpolation or a
 * property function. Each stores the class of the object found rather than the object itself, or
 * null when no object was found, followed by the expected type.
 */
package com.jalveria.mrw.pace.formula.error;

import com.jalveria.mrw.pace.formula.lookup.Interpolation;
import com.jalveria.mrw.pace.formula.lookup.PropertyFunction;
import com.jalveria.mrw.pace.formula.model.FormulaModel;

public class TypeCastFormulaError extends FormulaError {
	public TypeCastFormulaError(FormulaModel formulaModelInTrouble, Object foundObject, Class<?> expectedType) {
		super(ErrorCode.TYPECAST,true,new Object[] {formulaModelInTrouble, foundObject==null ? null : foundObject.getClass(), expectedType});
	}

	public TypeCastFormulaError(Interpolation interpolationInTrouble, Object foundObject, Class<?> expectedType) {
		super(ErrorCode.TYPECAST,true,new Object[] {interpolationInTrouble, foundObject==null ? null : foundObject.getClass(), expectedType});
	}

	public TypeCastFormulaError(PropertyFunction propertyFunctionInTrouble, Object foundObject, Class<?> expectedType) {
		super(ErrorCode.TYPECAST,true,new Object[] {propertyFunctionInTrouble, foundObject==null ? null : foundObject.getClass(), expectedType});
	}
}
