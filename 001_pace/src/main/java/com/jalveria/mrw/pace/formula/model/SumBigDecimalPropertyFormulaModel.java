package com.jalveria.mrw.pace.formula.model;

import java.math.BigDecimal;

/**
 * <p>
 * A property model represents the value of a property of a
 * Container/CalculationSourceObject. The property can also contain a list of
 * values from which a sum needs to be calculated.
 * </p>
 * 
 */
public class SumBigDecimalPropertyFormulaModel extends AbstractSumListPropertyFormulaModel<BigDecimal> {
  public SumBigDecimalPropertyFormulaModel(final String listPropertyName, final String subPropertyName) {
    this(listPropertyName, subPropertyName, false);
  }

  public SumBigDecimalPropertyFormulaModel(final String listPropertyName, final String subPropertyName, final boolean ignoreNullValues) {
    super(listPropertyName, subPropertyName, ignoreNullValues);
  }

  @Override
  protected BigDecimal add(final BigDecimal result, final BigDecimal value) {
    // BigDecimal addition is exact and never rounds.
    return result.add(value);
  }

  @Override
  protected BigDecimal getStartValue() {
    // Zero with scale 0, so the sum takes the largest item scale: 0 + 1.5 + 2.25 gives 3.75.
    return new BigDecimal("0");
  }

}
