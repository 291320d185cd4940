/*
 * Converts one BigDecimal angle from radians to degrees through double arithmetic.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class ToDegreesBigDecimalFormulaModel extends AbstractMathFormulaModel {

	public ToDegreesBigDecimalFormulaModel() {
		super(1, 1);
	}

	@Override
	protected BigDecimal calculate(List<BigDecimal> values, SuperValueModel valueModel) {
		// The argument is narrowed to double, so digits beyond double precision are lost before
		// the conversion.
		return new BigDecimal(Math.toDegrees(values.get(0).doubleValue()));
	}

}
