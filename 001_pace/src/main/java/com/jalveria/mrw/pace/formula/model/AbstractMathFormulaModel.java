/*
 * Evaluates each child formula, requires it to yield a non-null BigDecimal, and passes the values
 * in child order to the subclass's list-based calculate to derive the result. The allowed child
 * count is fixed by the constructor and enforced only when setChildren is called. A null or
 * wrongly typed child value stops evaluation with a FormulaException. Arithmetic or number-format
 * failures inside the subclass calculation are reported as NAN calculation errors.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.CalculationFormulaError;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMathFormulaModel extends AbstractFormulaModelTreeNode {

    /**
     * Inclusive bounds on the child count, checked in setChildren.
     */
    private int minNumberChildren;
    private int maxNumberChildren;

    protected abstract BigDecimal calculate(List<BigDecimal> values, SuperValueModel model) throws FormulaException;

    public AbstractMathFormulaModel(int minNumberOfChildren, int maxNumberOfChildren) {
        this.minNumberChildren = minNumberOfChildren;
        this.maxNumberChildren = maxNumberOfChildren;
    }

    public AbstractMathFormulaModel() {
        // Default range: at least one child, with no practical upper limit.
        this(1,Integer.MAX_VALUE);
    }

    @Override
    public final Object calculate (SuperValueModel valueModel)
            throws FormulaException {
        // The first null or non-BigDecimal value throws, so later children are not evaluated.
        List<BigDecimal> values = new ArrayList<BigDecimal>(getChildCount());
        for (FormulaModel formula : getChildren()) {
            Object value = formula.calculate(valueModel);
            if (value == null) {
                throw new FormulaException (new NullValueFormulaError(this, valueModel, formula));
            }
            else if (!(value instanceof BigDecimal)) {
                throw new FormulaException (new TypeCastFormulaError(this, value, BigDecimal.class));
            }
            values.add((BigDecimal) value);
        }
        // NaN or infinite double results fail when converted with new BigDecimal(double), which
        // throws NumberFormatException, so both exception types map to NAN.
        try {
            return calculate(values, valueModel);
        } catch (ArithmeticException e) {
            throw new FormulaException(new CalculationFormulaError(FormulaError.ErrorCode.NAN, this, valueModel, this));
        } catch (NumberFormatException e) {
            throw new FormulaException(new CalculationFormulaError(FormulaError.ErrorCode.NAN, this, valueModel, this));
        }
    }

    @Override
    public void setChildren(List<FormulaModel> children) {
        // Both bounds are inclusive: with (1,1), zero or two children throw before
        // super.setChildren runs.
        if (children.size() < minNumberChildren) {
            throw new IllegalStateException("Formula should have minimum " + minNumberChildren + " children, but has only " + children.size());
        }
        if (children.size() > maxNumberChildren) {
            throw new IllegalStateException("Formula should have maximum " + maxNumberChildren + " children, but has " + children.size());
        }
        super.setChildren(children);
    }

}
