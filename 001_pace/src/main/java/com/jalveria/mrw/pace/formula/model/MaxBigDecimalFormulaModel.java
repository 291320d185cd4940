/*
 * Folds the values to their maximum; a value replaces the running result only when strictly
 * greater, so of equal values the first is kept.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;

public class MaxBigDecimalFormulaModel extends AbstractCalculateFormulaModel<BigDecimal>
{
	public MaxBigDecimalFormulaModel()
	{
		super();
	}

	protected BigDecimal calculate(BigDecimal result, BigDecimal add, SuperValueModel valueModel, int i)
	{
		if(add.compareTo(result) > 0)
			result = add;

		return result;
	}
}
