/*
 * Supplies pi as a BigDecimal built from the double Math.PI, so it carries only double precision.
 */
package com.jalveria.mrw.pace.formula.model;

import java.math.BigDecimal;

public class ConstantPiFormulaModel extends ConstantFormulaModel {

    private static final BigDecimal PI = new BigDecimal(Math.PI);

    public ConstantPiFormulaModel() {
        super(PI);
    }

}
