/*
 * Raises the first value to the power of the second, e.g. 2 and 10 give 1024, computed in double
 * so only double precision is kept.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class PowBigDecimalFormulaModel extends AbstractMathFormulaModel
{
	public PowBigDecimalFormulaModel()
	{
		super(2, 2);
	}

	protected BigDecimal calculate(List<BigDecimal> values, SuperValueModel valueModel)
	{
		return new BigDecimal(Math.pow(values.get(0).doubleValue(), values.get(1).doubleValue()));
	}
}
