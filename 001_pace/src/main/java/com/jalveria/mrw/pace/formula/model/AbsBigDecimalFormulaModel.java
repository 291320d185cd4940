/*
 * Returns the absolute value of its single BigDecimal argument; for example, -3.5 gives 3.5.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.math.BigDecimal;
import java.util.List;

public class AbsBigDecimalFormulaModel extends AbstractMathFormulaModel {

	public AbsBigDecimalFormulaModel() {
		super(1,1);
	}

	@Override
	protected BigDecimal calculate(List<BigDecimal> values,SuperValueModel valueModel) {
		return values.get(0).abs();
	}

}
