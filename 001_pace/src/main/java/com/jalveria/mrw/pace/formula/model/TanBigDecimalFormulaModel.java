/*
 * Computes the tangent of one BigDecimal argument, taken as radians, through double arithmetic.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class TanBigDecimalFormulaModel extends AbstractMathFormulaModel {

	public TanBigDecimalFormulaModel() {
		super(1, 1);
	}

	@Override
	protected BigDecimal calculate(List<BigDecimal> values, SuperValueModel valueModel) {
		// Precision is limited to double, and new BigDecimal(double) keeps the binary result
		// exactly.
		return new BigDecimal(Math.tan(values.get(0).doubleValue()));
	}

}
