/*
 * Computes the cosine, in radians, of its single operand through double arithmetic, so the result
 * has only double precision whatever the input's scale.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class CosBigDecimalFormulaModel extends AbstractMathFormulaModel {

    public CosBigDecimalFormulaModel() {
        super(1, 1);
    }

    @Override
    protected BigDecimal calculate(List<BigDecimal> values, SuperValueModel valueModel) {
        return new BigDecimal(Math.cos(values.get(0).doubleValue()));
    }

}
