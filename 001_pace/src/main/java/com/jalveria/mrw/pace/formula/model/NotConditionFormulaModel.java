/*
 * Negates the Boolean result of its first child; a null result raises a null-value error on that
 * child, and any non-Boolean result raises a type-cast error.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

public class NotConditionFormulaModel extends AbstractFormulaModelTreeNode
{
	public Object calculate(SuperValueModel valueModel) throws FormulaException
	{
		// Only the first child is read; any further children are not evaluated.
		Object value = getChildren().get(0).calculate(valueModel);

		if(value == null)
			throw new FormulaException(new NullValueFormulaError(this, valueModel, getChildren().get(0)));
		else if(value instanceof Boolean)
			return !((Boolean) value).booleanValue();
		else
			throw new FormulaException(new TypeCastFormulaError(this, value, Boolean.class));
	}
}
