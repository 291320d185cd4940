/*
 * Turns a null result or a FormulaException from its single child into Boolean false, whatever
 * type the child normally yields. Other exception types still propagate.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.util.List;

public class IgnoreNullOrErrorFormulaModel extends AbstractFormulaModelTreeNode {

    @Override
    public Object calculate(SuperValueModel valueModel) throws FormulaException {
        FormulaModel child = getChildren().get(0);

        try {
            Object value = child.calculate(valueModel);
            if (value != null) {
                return value;
            } else {
                return false;
            }
        } catch (FormulaException e) {
            return false;
        }

    }

    @Override
    public void setChildren(List<FormulaModel> children) {
        // Exactly one child is required, because calculate reads only the first child.
        if (children.size() != 1) {
            throw new ArrayIndexOutOfBoundsException(
                    "IgnoreNullOrErrorFormulaModel must have a Exactly 1 child, not " + children.size());
        }
        super.setChildren(children);
    }

}
