/*
 * Arc sine in radians of its single child value, computed in double precision and converted to the
 * exact BigDecimal of that double.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class AsinBigDecimalFormulaModel extends AbstractMathFormulaModel {

    public AsinBigDecimalFormulaModel() {
        super(1,1);
    }

    @Override
    protected BigDecimal calculate(List<BigDecimal> values, SuperValueModel model) {
        // Inputs outside -1 to 1 give NaN, whose conversion throws NumberFormatException and
        // surfaces as a NAN error.
        return new BigDecimal(Math.asin(values.get(0).doubleValue()));
    }


}
