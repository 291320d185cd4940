/*
 * Arc tangent in radians of its single child value, computed in double precision; finite inputs
 * yield results between minus and plus half pi.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class AtanBigDecimalFormulaModel extends AbstractMathFormulaModel {

    public AtanBigDecimalFormulaModel() {
        super(1,1);
    }

    @Override
    protected BigDecimal calculate(List<BigDecimal> values, SuperValueModel model) {
        return new BigDecimal(Math.atan(values.get(0).doubleValue()));
    }


}
