/*
 * Computes the sine of the first input, read as radians, through double arithmetic, so precision
 * beyond a double is lost.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class SinBigDecimalFormulaModel extends AbstractMathFormulaModel {
  public SinBigDecimalFormulaModel() {
    super(1, 1);
  }

  @Override
  protected BigDecimal calculate(final List<BigDecimal> values, final SuperValueModel valueModel) {
    // new BigDecimal(double) keeps the double's full binary expansion, so sin(1) yields many
    // digits.
    return new BigDecimal(Math.sin(values.get(0).doubleValue()));
  }
}
