/*
 * Multiplies the values together, e.g. 2, 3, 4 gives 24, rounding each intermediate product with
 * the formula factory's MathContext, not only the final one.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;

public class MultiplyBigDecimalFormulaModel extends AbstractCalculateFormulaModel<BigDecimal>
{
	public MultiplyBigDecimalFormulaModel()
	{
		super();
	}

	protected BigDecimal calculate(BigDecimal result, BigDecimal add, SuperValueModel valueModel, int i)
	{
		return result.multiply(add, getFormulaFactory().getMathContext());
	}
}
