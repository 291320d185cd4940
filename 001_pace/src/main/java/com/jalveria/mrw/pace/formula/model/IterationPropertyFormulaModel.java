/*
 * Returns the current iteration property's value while an iteration is in progress, and otherwise
 * evaluates its single child formula as the fallback.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.supervaluemodel.IterationPropertySource;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.util.List;

public class IterationPropertyFormulaModel extends AbstractFormulaModelTreeNode
{
	public Object calculate(SuperValueModel valueModel) throws FormulaException
	{
		// The lookup runs before the check, so the source is marked used whether or not it is
		// iterating.
		IterationPropertySource source = IterationPropertySource.getAndSetUsed(valueModel);

		if(source != null && source.isIterating())
			return source.getValue();
		else
			return getChildren().get(0).calculate(valueModel);
	}

	public void setChildren(List<FormulaModel> children)
	{
		if(children.size() != 1)
			throw new IllegalStateException("Formula should have 1 child, but has " + children.size());

		super.setChildren(children);
	}
}
