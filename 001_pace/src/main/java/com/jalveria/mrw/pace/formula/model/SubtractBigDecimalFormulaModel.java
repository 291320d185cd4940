/*
 * Subtracts the second operand from the first for each pair the base class passes in.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;

public class SubtractBigDecimalFormulaModel extends AbstractCalculateFormulaModel<BigDecimal> {

  @Override
  protected BigDecimal calculate(final BigDecimal value1, final BigDecimal value2,
      final SuperValueModel valueModel, final int index) {
    // Exact; the result's scale is the larger of both, e.g. 5.00 minus 1.5 gives 3.50.
    return value1.subtract(value2);
  }
}
