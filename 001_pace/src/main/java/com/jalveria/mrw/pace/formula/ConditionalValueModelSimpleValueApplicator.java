/*
 * A simple value applicator whose value model exists only while the conditions computed by
 * ConditionalValueModelHelper hold. The static factory method resolves the condition properties
 * and the rewritten property path first, then builds the applicator on that path. The helper
 * receives the applicator itself, so it can set or clear its value model, and it is disconnected
 * together with it.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.util.NestedProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConditionalValueModelSimpleValueApplicator extends SimpleValueApplicator {
	private final ConditionalValueModelHelper conditionalValueModelHelper;

	protected ConditionalValueModelSimpleValueApplicator(final Object applyObject, final String applyPropertyName,
			final List<NestedProperty> createValueModelProperties, final List<Object> expectedValues,
			final CalculationSourceObject calculationSourceObject, final String formulaName,
			final Map<String, ?> variables) {
		// No value model is given here; the helper created on the next line decides whether one is
		// created.
		super(applyObject, applyPropertyName, null);
		conditionalValueModelHelper = new ConditionalValueModelHelper(this, createValueModelProperties, expectedValues,
				calculationSourceObject, formulaName, variables);
	}

	@Override
	public void cleanupAndDisconnect() {
		super.cleanupAndDisconnect();
		conditionalValueModelHelper.cleanupAndDisconnect();
	}

	@Override
	protected void doPropertyChange(final boolean force) {
		try {
			super.doPropertyChange(force);
		} catch (final RuntimeException e) {
			conditionalValueModelHelper.handleException(e);
		}
	}

	@Override
	public boolean isTargetProperty(final String property) {
		// The property has to match both the applied property and the variable values this
		// applicator was created with.
		if (super.isTargetProperty(property) && conditionalValueModelHelper.isTargetVariables(property)) {
			return true;
		}
		return false;
	}

	public static ConditionalValueModelSimpleValueApplicator createConditionalValueModelSimpleValueApplicator(
			final Object applyObject, final String applyPropertyName, final CalculationSourceObject object,
			final String formulaName, final VariableMapFactory.VariableMap variables) {
		final List<NestedProperty> createValueModelProperties = new ArrayList<NestedProperty>(1);
		final List<Object> expectedValues = new ArrayList<Object>(1);
		final StringBuffer nestedProperty = new StringBuffer();
		ConditionalValueModelHelper.createConditionProperties(applyObject, applyPropertyName, variables, nestedProperty,
				createValueModelProperties, expectedValues);
		// The applicator is bound to the rewritten path collected in nestedProperty, not to the
		// original applyPropertyName.
		return new ConditionalValueModelSimpleValueApplicator(applyObject, nestedProperty.toString(),
				createValueModelProperties, expectedValues, object, formulaName, variables);
	}
}
