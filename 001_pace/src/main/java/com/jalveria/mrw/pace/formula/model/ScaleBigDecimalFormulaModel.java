/*
 * Rounds one BigDecimal input to the scale and rounding mode fixed at construction, so each result
 * has exactly that many decimal places.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class ScaleBigDecimalFormulaModel extends AbstractMathFormulaModel {
  private final int scale;
  private final RoundingMode roundingMode;

  public ScaleBigDecimalFormulaModel(final int scale, final RoundingMode roundingMode) {
    super(1, 1);
    this.scale = scale;
    this.roundingMode = roundingMode;
  }

  @Override
  protected BigDecimal calculate(final List<BigDecimal> values, final SuperValueModel valueModel) {
    // Only the first value is used; setScale pads or rounds, e.g. scale 2 with HALF_UP turns 1.2
    // into 1.20 and 1.005 into 1.01, while UNNECESSARY throws ArithmeticException when digits
    // would be lost.
    return values.get(0).setScale(this.scale, this.roundingMode);
  }

  /**
   * @return the scale
   */
  public int getScale() {
    return this.scale;
  }

  /**
   * @return the roundingMode
   */
  public RoundingMode getRoundingMode() {
    return this.roundingMode;
  }
}
