package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.DirtySubFormulaFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.util.List;

public class AndConditionFormulaModel extends AbstractFormulaModelTreeNode {

    private boolean nullIsFalse = true;

    public AndConditionFormulaModel () {
    }

    /** Creates a new And condition formulas
     * @param nullIsFalse if true, a child that evaluates to null (or fails) causes
     *  the ANDcondition to be false; otherwise the ANDcondition is null.
     */
    public AndConditionFormulaModel (boolean nullIsFalse) {
        this.nullIsFalse = nullIsFalse;
    }

    /**
     * Children are evaluated left to right, and evaluation stops at the first false. A null or
     * failing child ends the loop at once, returning false when nullIsFalse is set and null
     * otherwise, so later children are not evaluated. A non-Boolean value throws a type error.
     */
    @Override
    public Object calculate(SuperValueModel valueModel) throws FormulaException {
        Boolean result = true;
        for (FormulaModel childFormula: getChildren()) {
            Object value = null;
            try {
                value = childFormula.calculate(valueModel);
            } catch (FormulaException e) {
                // Dirty subformula errors must propagate; any other child error is treated like a
                // null value.
                if (e.getError() instanceof DirtySubFormulaFormulaError) {
                    // Dirty subformula errors are passed on; other errors count as null
                    throw e;
                }
            }
            if (value == null) {
                if (nullIsFalse) {
                    return false;
                }
                else {
                    return null;
                }
            }
            if (!(value instanceof Boolean) ) {
                throw new FormulaException (new TypeCastFormulaError(this, value, Boolean.class));
            }
            result = result && ((Boolean) value);
            // No need to calculate other values: false is the same.
            if (!result) {
                break;
            }
        }
        return result;
    }

    @Override
    public void setChildren(List<FormulaModel> children) {
        // Fewer than two children is rejected with ArrayIndexOutOfBoundsException.
        if (children.size() < 2) {
            throw new ArrayIndexOutOfBoundsException("AndCondition must have a least 2 children, not " + children.size());
        }
        super.setChildren(children);
    }



}
