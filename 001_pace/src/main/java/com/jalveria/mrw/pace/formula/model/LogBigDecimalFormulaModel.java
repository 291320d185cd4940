/*
 * Natural logarithm of the single value, computed through double.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NotANumberFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class LogBigDecimalFormulaModel extends AbstractMathFormulaModel
{
	public LogBigDecimalFormulaModel()
	{
		super(1, 1);
	}

	protected BigDecimal calculate(List<BigDecimal> values, SuperValueModel valueModel) throws FormulaException
	{
		try
		{
			return new BigDecimal(Math.log(values.get(0).doubleValue()));
		}
		catch (NumberFormatException e)
		{
			throw new FormulaException(new NotANumberFormulaError(this, valueModel, getChildren().get(0)));
		}
	}
}
