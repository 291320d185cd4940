/*
 * Computes the square root of the first input through double arithmetic, losing precision beyond a
 * double.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class SqrtBigDecimalFormulaModel extends AbstractMathFormulaModel {
  public SqrtBigDecimalFormulaModel() {
    super(1, 1);
  }

  @Override
  protected BigDecimal calculate(final List<BigDecimal> values, final SuperValueModel valueModel) {
    // A negative input makes Math.sqrt return NaN, which BigDecimal's constructor rejects with
    // NumberFormatException.
    return new BigDecimal(Math.sqrt(values.get(0).doubleValue()));
  }
}
