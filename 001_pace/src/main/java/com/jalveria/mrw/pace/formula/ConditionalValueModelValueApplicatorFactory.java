/*
 * Factory methods for the conditional value-model applicators. Each one delegates construction to
 * the static creator of its applicator class and then registers the result against the calculation
 * source object through putValueApplicator, so registration always follows successful
 * construction. The map variant first resolves variables in the map name and in the full map
 * property path. It then passes only the property part of that path to its creator.
 */
package com.jalveria.mrw.pace.formula;

public class ConditionalValueModelValueApplicatorFactory extends ValueApplicatorFactory {
	public ConditionalValueModelConditionalValueApplicator createConditionalValueModelConditionalValueApplicator(final Object applyObject,
			final String applyPropertyName, final String conditionPropertyName, final CalculationSourceObject object,
			final String formulaName, final VariableMapFactory.VariableMap variables) {
		final ConditionalValueModelConditionalValueApplicator valueApplicator = ConditionalValueModelConditionalValueApplicator
				.createConditionalValueModelConditionalValueApplicator(applyObject, applyPropertyName,
						conditionPropertyName, object, formulaName, variables);
		// A creator that throws leaves nothing registered for this object.
		putValueApplicator(object, valueApplicator);
		return valueApplicator;
	}

	public ConditionalValueModelConditionalValueApplicator createConditionalValueModelConditionalValueApplicator(
			final Object applyObject, final String applyPropertyName, final String conditionPropertyName,
			final boolean negative, final CalculationSourceObject object, final String formulaName,
			final VariableMapFactory.VariableMap variables) {
		final ConditionalValueModelConditionalValueApplicator valueApplicator = ConditionalValueModelConditionalValueApplicator
				.createConditionalValueModelConditionalValueApplicator(applyObject, applyPropertyName,
						conditionPropertyName, negative, object, formulaName, variables);
		putValueApplicator(object, valueApplicator);
		return valueApplicator;
	}

	public ConditionalValueModelSimpleValueApplicator createConditionalValueModelSimpleValueApplicator(
			final Object applyObject, final String applyPropertyName, final CalculationSourceObject object,
			final String formulaName, final VariableMapFactory.VariableMap variables) {
		final ConditionalValueModelSimpleValueApplicator valueApplicator = ConditionalValueModelSimpleValueApplicator
				.createConditionalValueModelSimpleValueApplicator(applyObject, applyPropertyName, object, formulaName,
						variables);
		putValueApplicator(object, valueApplicator);
		return valueApplicator;
	}

	/**
	 * Variables are resolved in the map name first, and then in the combined path, so that the
	 * property part is resolved in the context of the already resolved map name.
	 */
	public ConditionalValueModelConditionalMapApplicator
	createConditionalValueModelConditionalMapApplicator(final Object applyObject, final String mapName,
			final String applyPropertyName, final String conditionPropertyName, final boolean negative,
			final CalculationSourceObject object, final String formulaName,
			final VariableMapFactory.VariableMap variables) {
		// Resolve variables
		final String appliedMapName = getVariableResolver().resolveVariables(mapName, object, variables);
		final String appliedPropertyName = getVariableResolver().resolveVariables(
				appliedMapName + "()." + applyPropertyName, object, variables);
		final ConditionalValueModelConditionalMapApplicator valueApplicator = ConditionalValueModelConditionalMapApplicator
				.createConditionalValueModelConditionalMapApplicator(applyObject, appliedMapName,
						appliedPropertyName.substring(appliedMapName.length() + 3), conditionPropertyName, negative,
						object, formulaName, variables);
		putValueApplicator(object, valueApplicator);
		return valueApplicator;
	}
}
