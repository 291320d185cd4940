package com.jalveria.mrw.pace.app.model;

import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.formula.value.ValidationValueModel;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.factory.FactoryObjectHandlerRegistrar;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registers validators: for each validation formula of the validation formula factory a validator
 * that keeps its result in a validation-ok property of the object.
 *
 * @param <T> type of the validated objects
 */
public class PlanValidationRegistrar<T extends AbstractPaceObject> implements FactoryObjectHandlerRegistrar<T> {

	private final Map<String, String> okPropertyPerFormula = new LinkedHashMap<String, String>();

	/**
	 * @param formulasAndOkProperties pairs of validation formula name and validation-ok property
	 */
	public PlanValidationRegistrar(String... formulasAndOkProperties) {
		for (int i = 0; i + 1 < formulasAndOkProperties.length; i += 2) {
			okPropertyPerFormula.put(formulasAndOkProperties[i], formulasAndOkProperties[i + 1]);
		}
	}

	@Override
	public void register(T obj) {
		for (Map.Entry<String, String> entry : okPropertyPerFormula.entrySet()) {
			ValidationValueModel valueModel = (ValidationValueModel) FactoryUtil.getValidationFormulaFactory().getValueModel(entry.getKey(), obj);
			FactoryUtil.getValidatorFactory().createValidator(entry.getValue(), valueModel);
		}
	}

	@Override
	public void unregister(AbstractPaceObject obj) {
		FactoryUtil.getValidatorFactory().removeValidatorsFor(obj);
	}

	@Override
	public void setFormulaFactory(FormulaFactory formulaFactory) {
		// validators are built on the validation formula factory
	}
}
