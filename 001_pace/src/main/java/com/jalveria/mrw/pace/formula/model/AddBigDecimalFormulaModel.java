/*
 * Adds two BigDecimal values through the inherited two-operand calculate hook, giving an exact sum
 * with no rounding.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;

public class AddBigDecimalFormulaModel extends
        AbstractCalculateFormulaModel<BigDecimal> {

    @Override
    protected BigDecimal calculate(BigDecimal value1, BigDecimal value2,
            SuperValueModel valueModel, int iteration) {
        return value1.add(value2);
    }

}
