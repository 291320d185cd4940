/*
 * Computes e raised to its single operand through double arithmetic. An operand above about 709.78
 * overflows to infinity, which the BigDecimal constructor rejects with NumberFormatException.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class ExpBigDecimalFormulaModel extends AbstractMathFormulaModel {

    public ExpBigDecimalFormulaModel() {
        super(1, 1);
    }

    @Override
    protected BigDecimal calculate(List<BigDecimal> values, SuperValueModel valueModel) {
        return new BigDecimal(Math.exp(values.get(0).doubleValue()));
    }
}
