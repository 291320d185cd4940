/*
 * Divides values pairwise using BigDecimal division rounded by the factory's MathContext, and
 * rejects a zero divisor.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.DivByZeroFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;

/**
 * BigDecimal divide using the formulafactory.getMathContext
 */
public class DivideBigDecimalFormulaModel extends AbstractCalculateFormulaModel<BigDecimal> {

    @Override
    protected BigDecimal calculate(BigDecimal value1, BigDecimal value2, SuperValueModel valueModel, int index) throws FormulaException {
        // compareTo ignores scale, so 0, 0.0 and 0.000 all count as zero. index identifies the
        // divisor child named in the error.
        if (value2.compareTo(new BigDecimal("0.0")) == 0) {
            throw new FormulaException(new DivByZeroFormulaError(this, valueModel, getChildren().get(index)));
        }
        return value1.divide(value2, formulaFactory.getMathContext());
    }

}
