/*
 * Records NULLVALUE errors, not flagged as programming errors. The sources are a formula with
 * property names from a value model, a formula with a given name set or single name, or a property
 * function or lookup table with the object and property name. The names go in the last argument
 * slot, where getErrorProperties in the parent reads them.
 */
package com.jalveria.mrw.pace.formula.error;

import com.jalveria.mrw.pace.formula.lookup.LookupTable;
import com.jalveria.mrw.pace.formula.lookup.PropertyFunction;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.util.Set;

@SuppressWarnings("unchecked")
public class NullValueFormulaError extends PropertyFormulaError {

	public NullValueFormulaError(FormulaModel formulaModelInTrouble, SuperValueModel valueModel, FormulaModel formulaModelGivingNull) {
		super(ErrorCode.NULLVALUE, new Object[] {formulaModelInTrouble,getPropertyNames(valueModel, formulaModelGivingNull)});
	}

	/**
	 * Static so it can be called inside the super(...) arguments, before the instance exists.
	 */
	private static Set<String> getPropertyNames(SuperValueModel valueModel,	FormulaModel formulaModelGivingNull) {
		return valueModel.getSourcePropertyNames(formulaModelGivingNull, true);
	}

	public NullValueFormulaError(FormulaModel formulaModelInTrouble, Set<String> propertyNames) {
		super(ErrorCode.NULLVALUE, new Object[] {formulaModelInTrouble, propertyNames});
	}

	public NullValueFormulaError(FormulaModel formulaModelInTrouble, String objectPropertyName) {
		super(ErrorCode.NULLVALUE, new Object[] {formulaModelInTrouble, objectPropertyName});
	}

	public NullValueFormulaError(PropertyFunction propertyFunctionInTrouble, Object object, String objectPropertyName) {
		super(ErrorCode.NULLVALUE, new Object[] {propertyFunctionInTrouble, object, objectPropertyName, objectPropertyName});
	}

	public NullValueFormulaError(LookupTable lookupTableInTrouble, Object object, String objectPropertyName) {
		super(ErrorCode.NULLVALUE, new Object[] {lookupTableInTrouble, object, objectPropertyName, objectPropertyName});
	}

}
