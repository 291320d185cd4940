package com.jalveria.mrw.pace.app.model;

import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.factory.FactoryObjectHandlerRegistrar;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Applies computed properties: for each property the value model of its formula is bound to the
 * property through a value applicator. The factory's generic removal drops both again.
 *
 * @param <T> type of the objects whose properties are computed
 */
public class PlanFormulaRegistrar<T extends AbstractPaceObject> implements FactoryObjectHandlerRegistrar<T> {

	private final Map<String, String> formulaPerProperty = new LinkedHashMap<String, String>();
	private FormulaFactory formulaFactory;

	/**
	 * @param propertiesAndFormulas pairs of property name and formula name
	 */
	public PlanFormulaRegistrar(String... propertiesAndFormulas) {
		for (int i = 0; i + 1 < propertiesAndFormulas.length; i += 2) {
			formulaPerProperty.put(propertiesAndFormulas[i], propertiesAndFormulas[i + 1]);
		}
	}

	@Override
	public void register(T obj) {
		for (Map.Entry<String, String> entry : formulaPerProperty.entrySet()) {
			ValueModel valueModel = formulaFactory.getValueModel(entry.getValue(), obj);
			FactoryUtil.getValueApplicatorFactory().createSimpleValueApplicator(obj, entry.getKey(), valueModel);
		}
	}

	@Override
	public void unregister(AbstractPaceObject obj) {
		// value applicators and value models are removed by the factory's generic removal
	}

	@Override
	public void setFormulaFactory(FormulaFactory formulaFactory) {
		this.formulaFactory = formulaFactory;
	}
}
