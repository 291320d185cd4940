/*
 * Ties a range validation type to min and max functions applied to a value under a MathContext.
 */
package com.jalveria.mrw.pace.formula.model;

import java.math.MathContext;

public interface ValidationTypeFunction {

	RangeValidationFormulaModel.ValidationType getValidationType();

	Comparable<?> min(Comparable<?> value, MathContext context);

	Comparable<?> max(Comparable<?> value, MathContext context);

}
