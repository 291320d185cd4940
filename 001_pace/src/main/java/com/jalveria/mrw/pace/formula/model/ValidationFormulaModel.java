/*
 * Declares formula models that, for a given SuperValueModel, produce comparisons to check and name
 * the property they validate.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.util.Comparison;

import java.util.Collection;

public interface ValidationFormulaModel extends FormulaModel {

	/**
	 * Evaluation failures surface as a FormulaException.
	 */
	Collection<Comparison> calculateCompares(SuperValueModel superValueModel) throws FormulaException;

	String getValidatedPropertyName(SuperValueModel valueModel);

}
