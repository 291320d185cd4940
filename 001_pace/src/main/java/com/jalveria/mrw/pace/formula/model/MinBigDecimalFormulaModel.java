/*
 * Folds the values to their minimum; a value replaces the running result only when strictly
 * smaller, so of equal values the first is kept.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;

public class MinBigDecimalFormulaModel extends AbstractCalculateFormulaModel<BigDecimal>
{
	public MinBigDecimalFormulaModel()
	{
		super();
	}

	protected BigDecimal calculate(BigDecimal result, BigDecimal add, SuperValueModel valueModel, int i)
	{
		if(add.compareTo(result) < 0)
			result = add;

		return result;
	}
}
