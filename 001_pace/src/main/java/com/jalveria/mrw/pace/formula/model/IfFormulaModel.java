/*
 * Chooses a branch by a Boolean condition. Child 0 is the condition, child 1 gives the value when
 * it is true, and child 2 gives the value when it is false. Only the chosen branch is evaluated,
 * so an error in the other branch never surfaces.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.OutOfBoundsFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

public class IfFormulaModel extends AbstractFormulaModelTreeNode {

    public static final int IF_INDEX = 0;
    public static final int TRUE_INDEX = 1;
    public static final int FALSE_INDEX = 2;

    @Override
    public Object calculate(SuperValueModel valueModel) throws FormulaException {

        Object ifValue = getChildren().get(IF_INDEX).calculate(valueModel);
        // A null or non-Boolean condition raises a formula error instead of picking a branch.
        if (ifValue == null) {
            throw new FormulaException(new NullValueFormulaError(this, valueModel, getChildren().get(IF_INDEX)));
        }

        if (!(ifValue instanceof Boolean)) {
            throw new FormulaException(new TypeCastFormulaError(this, ifValue, Boolean.class));
        }

        if ((Boolean) ifValue) {
            return getChildren().get(TRUE_INDEX).calculate(valueModel);
        } else {
            // The false branch may be missing. With two children a true condition still works, and
            // only a false condition raises OutOfBoundsFormulaError.
            if (FALSE_INDEX >= getChildren().size()) {
                throw new FormulaException(new OutOfBoundsFormulaError(this, FALSE_INDEX));
            }
            return getChildren().get(FALSE_INDEX).calculate(valueModel);
        }

    }

}
