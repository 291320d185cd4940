/*
 * Evaluates the children in order and returns TRUE at the first one that yields true, otherwise
 * FALSE, including when there are no children.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.DirtySubFormulaFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.util.Log;

public class OrConditionFormulaModel extends AbstractFormulaModelTreeNode
{
	public Object calculate(SuperValueModel valueModel) throws FormulaException
	{
		for(int index = 0; index < getChildren().size(); index++)
		{
			Object value = null;

			Log.isDebugEnabled(this);

			try
			{
				value = getChildren().get(index).calculate(valueModel);
			}
			catch (FormulaException e)
			{
				if(e.getError() instanceof DirtySubFormulaFormulaError)
					throw e;
			}

			if(value != null)
			{
				if(value instanceof Boolean)
				{
					if(((Boolean) value).booleanValue())
						return Boolean.TRUE;
				}
				else
					throw new FormulaException(new TypeCastFormulaError(this, value, Boolean.class));
			}
		}

		return Boolean.FALSE;
	}
}
