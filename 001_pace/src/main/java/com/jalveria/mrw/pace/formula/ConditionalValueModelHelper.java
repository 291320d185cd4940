/*
 * Decides whether an applicator may own a formula value model, based on a set of watched nested
 * properties that must each equal an expected value. The static createConditionProperties builds
 * those property/value pairs while rewriting the applied property path through situation and spec
 * levels. The constructor attaches one shared listener to every watched property. Each change then
 * re-checks the pairs and either creates the value model through the formula factory or detaches
 * and releases it. cleanupAndDisconnect removes the listeners; handleException lets a known
 * failure pass silently when it coincides with the condition no longer holding.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.model.metadata.ObservableSituationPropertyDetails;
import com.jalveria.mrw.pace.model.metadata.ObservableSpecPropertyDetails;
import com.jalveria.mrw.pace.model.metadata.PaceObjectMetadataProvider;
import com.jalveria.mrw.pace.model.metadata.TypeDetails;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyNameUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class ConditionalValueModelHelper implements Disposable {
	/**
	 * Watched properties, matched by position with expectedValue; the two lists are expected to
	 * have the same length.
	 */
	private final List<NestedProperty> createValueModelProperty;

	private final List<Object> expectedValue;

	private final ValueApplicator valueApplicator;

	private final CalculationSourceObject calculationSourceObject;

	private final String formulaName;

	private final Map<String, ?> variableMap;

	/**
	 * One listener instance is shared by all watched properties, so the same reference can be
	 * removed again in cleanupAndDisconnect.
	 */
	private PropertyChangeListener conditionValueModelPropertyListener = new PropertyChangeListener() {
		public void propertyChange(final PropertyChangeEvent evt) {
			reevaluateConditionalValueModelPropertyChange();
		}
	};

	protected ConditionalValueModelHelper(final ValueApplicator valueApplicator,
			final List<NestedProperty> createValueModelProperties, final List<Object> expectedValues,
			final CalculationSourceObject calculationSourceObject, final String formulaName,
			final Map<String, ?> variables) {
		this.valueApplicator = valueApplicator;
		this.formulaName = formulaName;
		variableMap = variables;
		this.calculationSourceObject = calculationSourceObject;
		expectedValue = expectedValues;
		createValueModelProperty = createValueModelProperties;
		for (final NestedProperty np : createValueModelProperty) {
			((JavaBean) np).addPropertyChangeListener(conditionValueModelPropertyListener);
		}
		// Runs the check once at construction, so a condition that already holds creates the value
		// model immediately instead of waiting for the first change event.
		reevaluateConditionalValueModelPropertyChange();
	}

	/**
	 * Only switches state: a model is created when none exists and all conditions hold, and
	 * released when one exists and any condition fails; otherwise nothing happens.
	 */
	private void reevaluateConditionalValueModelPropertyChange() {
		final ValueModel valueModel = valueApplicator.getValueModel();
		if (valueModel == null) {
			if (isCreateValueModelOk()) {
				valueApplicator.setValueModel(FactoryUtil.getFormulaFactory().getValueModel(formulaName,
						calculationSourceObject, variableMap, CalculationEngine.CalculationReason.APPLICATOR_CREATION));
			}
		} else {
			if (!isCreateValueModelOk()) {
				valueApplicator.setValueModel(null);
				// The applicator is cleared first, then the factory is asked to drop the model,
				// which it may keep if something else still uses it.
				valueModel.getFormula().getFormulaFactory().removeValueModelIfUnused(valueModel);
			}
		}
	}

	/**
	 * Compares each watched value with the expected value at the same index, using a null-safe
	 * equals; an empty list of conditions counts as satisfied.
	 */
	private boolean isCreateValueModelOk() {
		int index = 0;
		for (final NestedProperty np : createValueModelProperty) {
			if (!ObjectUtils.equals(np.getActualValue(), expectedValue.get(index))) {
				return false;
			}
			index++;
		}
		return true;
	}

	/**
	 * Swallows the exception only if it is an IllegalArgumentException, a model existed, and
	 * reevaluation then removed that model; every other case rethrows the original exception.
	 */
	public void handleException(final RuntimeException e) {
		// Is this the type of exception we know of?
		if (!((e instanceof IllegalArgumentException) && (valueApplicator.getValueModel() != null))) {
			throw e;
		}
		// We know of this exception (the property doesn't exist, for example,
		// and a variable map like "Activity(0).spec(CURRENT_STATE).type
		// might be missing. We're going to reevaluate anyways so we just return
		// here after reevaluation (if the valueModel is null!
		reevaluateConditionalValueModelPropertyChange();
		if (valueApplicator.getValueModel() == null) {
			return;
		}
		// Still a value model after reevaluation? Rethrow the exception
		throw e;
	}

	/**
	 * True when the property's variable map is the very map this helper holds (same unique id), or
	 * when every entry of that map has an equal value here; an empty map matches.
	 */
	public boolean isTargetVariables(final String property) {
		final VariableMapFactory.VariableMap otherVariableMap = VariableMapUtils.getVariableMapForProperty(property);
		if ((variableMap instanceof VariableMapFactory.VariableMap)
				&& (((VariableMapFactory.VariableMap) variableMap).getUniqueId() == otherVariableMap.getUniqueId())) {
			return true;
		}
		for (final Map.Entry<String, String> mapEntry : otherVariableMap.entrySet()) {
			if (!ObjectUtils.equals(mapEntry.getValue(), variableMap.get(mapEntry.getKey()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void cleanupAndDisconnect() {
		for (final NestedProperty np : createValueModelProperty) {
			((JavaBean) np).removePropertyChangeListener(conditionValueModelPropertyListener);
		}
	}

	/**
	 * Fills nestedProperty with the rewritten path and appends matching condition entries to the
	 * two output lists. Example: a situation-valued property with situationType X and no specType
	 * becomes path + "situation(X)" + "value", with the condition path + ".situationType" expected
	 * to equal X.
	 */
	public static void createConditionProperties(final Object applyObject, final String applyPropertyName,
			final VariableMapFactory.VariableMap variables, final StringBuffer nestedProperty,
			final List<NestedProperty> createValueModelProperties, final List<Object> expectedValues) {
		String expectedTypeString;
		SpecType expectedSpecType;
		try {
			TypeDetails currentClass = new TypeDetails(applyObject.getClass());
			final List<String> nestedProperties = PropertyNameUtil.splitIncludeIndexes(applyPropertyName);
			for (final String property : nestedProperties) {
				PropertyNameUtil.add(nestedProperty, property);
				currentClass = PaceObjectMetadataProvider.getDetailsOfProperty(property, currentClass);
				// A situation property needs situationType, and also specType when its value type
				// is a spec property; a missing variable, or a name Enum.valueOf rejects, raises
				// IllegalArgumentException.
				if (currentClass instanceof ObservableSituationPropertyDetails) {
					currentClass = ((ObservableSituationPropertyDetails) currentClass).getValueType();
					expectedTypeString = null;
					expectedSpecType = null;
					if (currentClass instanceof ObservableSpecPropertyDetails) {
						expectedTypeString = variables.get("specType");
						if (expectedTypeString == null) {
							throw new IllegalArgumentException("Property " + applyPropertyName + " on "
									+ applyObject.getClass()
									+ " is an ObservableSpecProperty, and specType is not a known variable.");
						}
						expectedSpecType = SpecType.valueOf(expectedTypeString);
					}
					expectedTypeString = variables.get("situationType");
					if (expectedTypeString == null) {
						throw new IllegalArgumentException("Property " + nestedProperty + " on "
								+ applyObject.getClass()
								+ " is an ObservableSituationProperty, and situationType is not a known variable.");
					}
					final SituationType situationType = SituationType.valueOf(expectedTypeString);
					PropertyNameUtil.add(nestedProperty, "situation(" + situationType + ")");
					// The situation type is only watched when no spec type applies or the spec
					// type is CURRENT_STATE; otherwise only the spec type is watched.
					if ((expectedSpecType == null) || SpecType.CURRENT_STATE.equals(expectedSpecType)) {
						createValueModelProperties.add(FactoryUtil.getNestedPropertyFactory().getNestedProperty(
								applyObject, (nestedProperty + ".situationType").intern()));
						expectedValues.add(situationType);
					}
					PropertyNameUtil.add(nestedProperty, "value");
					if (expectedSpecType != null) {
						PropertyNameUtil.add(nestedProperty, "spec(" + expectedSpecType + ")");
						createValueModelProperties.add(FactoryUtil.getNestedPropertyFactory().getNestedProperty(
								applyObject, (nestedProperty + ".specType").intern()));
						PropertyNameUtil.add(nestedProperty, "value");
						expectedValues.add(expectedSpecType);
					}
					// Skips the standalone spec check below, because any spec level of this
					// property was already handled inside the situation branch.
					continue;
				}
				if (currentClass instanceof ObservableSpecPropertyDetails) {
					expectedTypeString = variables.get("specType");
					if (expectedTypeString == null) {
						throw new IllegalArgumentException("Property " + applyPropertyName + " on "
								+ applyObject.getClass()
								+ " is an ObservableSpecProperty, and specType is not a known variable.");
					}
					expectedSpecType = SpecType.valueOf(expectedTypeString);
					PropertyNameUtil.add(nestedProperty, "spec(" + expectedSpecType + ")");
					createValueModelProperties.add(FactoryUtil.getNestedPropertyFactory().getNestedProperty(applyObject,
							(nestedProperty + ".specType").intern()));
					PropertyNameUtil.add(nestedProperty, "value");
					expectedValues.add(expectedSpecType);
					currentClass = ((ObservableSpecPropertyDetails) currentClass).getValueType();
				}
			}
		} catch (final RuntimeException e) {
			// The failure is logged with the property and class, then rethrown unchanged to the
			// caller.
			Log.error(PaceObjectMetadataProvider.class, e, "Exception during resolving type for " + applyPropertyName
					+ " on " + applyObject.getClass());
			throw e;
		}
	}
}
