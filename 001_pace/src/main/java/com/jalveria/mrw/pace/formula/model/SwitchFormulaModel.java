/*
 * Checks child conditions in order and returns the value of the child right after the first true
 * one, like a chain of if/else-if branches.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.OutOfBoundsFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

public class SwitchFormulaModel extends AbstractFormulaModelTreeNode {

	// children alternate: boolean condition, result, boolean condition, result, ...

	public SwitchFormulaModel() {
		super();
	}

	@Override
	public Object calculate(SuperValueModel valueModel) throws FormulaException {
		// Steps two at a time over condition/result pairs, and results of false branches are never
		// calculated. For example, the children false, A, true, B return B without calculating A.
		int index = 0;
		while (index < getChildren().size()) {

			Object ifValue = getChildren().get(index).calculate(valueModel);

			// Every condition reached must be a non-null Boolean; otherwise the calculation stops
			// with a formula error.
			if (ifValue == null) {
				throw new FormulaException(new NullValueFormulaError(this, valueModel, getChildren().get(index)));
			}

			if (!(ifValue instanceof Boolean)) {
				throw new FormulaException(new TypeCastFormulaError(this, ifValue, Boolean.class));
			}

			if ((Boolean) ifValue) {
				// if true, then evaluate child + 1 and return its value.
				return getChildren().get(index + 1).calculate(valueModel);

			}

			index += 2;
		}

		// inputs are not correct if reached
		throw new FormulaException(new OutOfBoundsFormulaError(this, getChildren().size()));
	}

}
