/*
 * Rounds its single child value up to a whole number while staying in BigDecimal, with no double
 * conversion.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class CeilBigDecimalFormulaModel extends
        AbstractMathFormulaModel {

    public CeilBigDecimalFormulaModel() {
        super(1,1);
    }

    @Override
    protected BigDecimal calculate(
            List<BigDecimal> values, SuperValueModel model) {
        // Scale zero with CEILING rounds toward positive infinity: 2.1 becomes 3, while -2.1
        // becomes -2.
        return values.get(0).setScale(0, RoundingMode.CEILING);
    }


}
