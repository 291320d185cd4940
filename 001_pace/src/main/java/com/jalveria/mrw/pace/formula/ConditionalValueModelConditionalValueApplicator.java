package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.util.NestedProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Conditional Applicator that is applied the {@linkplain ValueModel}s in the <STRONG>NestedProperties</STRONG> contain
 * the values matching the <STRONG>expectedObjects</STRONG> in the same order.
 * 
 * Note that rebuilding the calculation engine and creating new objects is taken care of (to prevent the creation of
 * dead objects that still register themselves as observers of a bound field)
 * 
 */
public class ConditionalValueModelConditionalValueApplicator extends ConditionalValueApplicator {
    /**
     * Receives the condition properties and expected values, and handles runtime failures raised
     * while applying.
     */
    private final ConditionalValueModelHelper conditionalValueModelHelper;

    /**
     * Constructs a conditional value model applicator, an subclass of ConditionalValueApplicator that will update the
     * result of its value model if the all ValueModels inside the createValueModelProperties equal their
     * expectedObjects
     * 
     * @param applyObject
     * @param applyPropertyName
     * @param conditionProperty
     * @param createValueModelProperties
     * @param expectedValues
     * @param calculationSourceObject
     * @param formulaPath
     * @param variables
     */
    protected ConditionalValueModelConditionalValueApplicator(final Object applyObject, final String applyPropertyName, final NestedProperty conditionProperty,
            final List<NestedProperty> createValueModelProperties, final List<Object> expectedValues, final CalculationSourceObject calculationSourceObject,
            final String formulaPath, final Map<String, ?> variables) {

        // Negative stays false. The null model skips the initial apply in
        // ConditionalValueApplicator.
        super(applyObject, applyPropertyName, conditionProperty, null);

        // Created after the superclass constructors, which apply nothing because the model is
        // null.
        this.conditionalValueModelHelper = new ConditionalValueModelHelper(this,
                createValueModelProperties, expectedValues, calculationSourceObject, formulaPath, variables);

    }

    /**
     * Constructs a conditional value model applicator, an subclass of ConditionalValueApplicator that will update the
     * result of its value model if the all ValueModels inside the createValueModelProperties equal their
     * expectedObjects
     * 
     * @param applyObject
     * @param applyPropertyName
     * @param conditionProperty
     * @param negative
     * @param createValueModelProperties
     * @param expectedValues
     * @param calculationSourceObject
     * @param formulaPath
     * @param variables
     */
    protected ConditionalValueModelConditionalValueApplicator(final Object applyObject, final String applyPropertyName, final NestedProperty conditionProperty,
            final boolean negative, final List<NestedProperty> createValueModelProperties, final List<Object> expectedValues, final CalculationSourceObject calculationSourceObject,
            final String formulaPath, final Map<String, ?> variables) {

        super(applyObject, applyPropertyName, conditionProperty, negative, null);

        this.conditionalValueModelHelper = new ConditionalValueModelHelper(this,
                createValueModelProperties, expectedValues, calculationSourceObject, formulaPath, variables);
    }

    @Override
    public void cleanupAndDisconnect() {
        // The superclass removes its condition listener before the helper disconnects.
        super.cleanupAndDisconnect();
        this.conditionalValueModelHelper.cleanupAndDisconnect();
    }

    /**
     * Sets the value if all ValueModels are ok. If this is not possible (e.g. nullpointer expcetion is thrown and
     * ). Nullpointer exceptions that also occur afte the createObject creations are assumed to indicate a bad apply.
     * operation.
     * 
     * @param force
     *            avoid checking for dirty and force the new value to be set
     * @see com.jalveria.mrw.pace.formula.SimpleValueApplicator#doPropertyChange(boolean)
     */
    @Override
    protected void doPropertyChange(final boolean force) {
        // Runtime exceptions while applying, such as a null along the apply path, go to the helper
        // instead of propagating.
        try {
            super.doPropertyChange(force);
        } catch (final RuntimeException e) {
            this.conditionalValueModelHelper.handleException(e);
        }
    }

    /**
     * ValueApplicator is a target property if both the object has the right property and the condition variables are
     * bound to the property of the object.
     * 
     * @param property
     * @return field in this.object has the value of the property and the condition variables match the property
     * @see com.jalveria.mrw.pace.formula.ConditionalValueApplicator#isTargetProperty(java.lang.String)
     */
    @Override
    public boolean isTargetProperty(final String property) {
        // Both the property match and the helper's variable match must hold.
        if (!super.isTargetProperty(property)) {
            return false;
        } else if (!this.conditionalValueModelHelper.isTargetVariables(property)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Factory-method for creating a ConditionalValueModelConditionalValueApplicator for a property of an object with a
     * nested Property that always has the correct type and a conditionProperty that may throw an NullPointerExeption. We
     * then try to determine if we can provide a (not null) createObject and if the method .equals exists on the object
     * returned by the property.
     * 
     * @param applyObject
     * @param applyPropertyName
     * @param conditionPropertyName
     * @param calculationSourceObject
     *            used to resolve the conditionPropertyName
     * @param formulaPath
     * @param variables
     *            used to resolve the conditionPropertyName
     * @return a Listener that observes the property for changes and checks if the right conditionProperty with
     *         checkPropertyName is true. If so, it will apply the result of the createValueModelProperty on the
     *         object's field with applyPropertyName. If the createValueModelProperty returns null, then the method null
     *         is assumed to return null.
     */
    public static ConditionalValueModelConditionalValueApplicator createConditionalValueModelConditionalValueApplicator(
            final Object applyObject, final String applyPropertyName,
            final String conditionPropertyName, final CalculationSourceObject calculationSourceObject, final String formulaPath,
            final VariableMapFactory.VariableMap variables) {

        // This overload never negates; it uses the constructor without negative.
        final List<NestedProperty> createValueModelProperties = new ArrayList<NestedProperty>(2);
        final List<Object> expectedValues = new ArrayList<Object>(2);
        final StringBuffer nestedProperty = new StringBuffer();
        // Here applyPropertyName is parsed. The path left in nestedProperty becomes the
        // applicator's apply property, not its condition.
        ConditionalValueModelHelper.createConditionProperties(applyObject, applyPropertyName, variables,
                nestedProperty, createValueModelProperties, expectedValues);
        // The condition name is resolved separately, with variables substituted against
        // calculationSourceObject and variables.
        final String resolvedConditionPropertyName = FactoryUtil.getFormulaFactory().getVariableResolver().resolveVariables(
                conditionPropertyName, calculationSourceObject, variables);
        final NestedProperty conditionProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(applyObject, resolvedConditionPropertyName);

        // Unlike the map variant, the built path is not interned.
        return new ConditionalValueModelConditionalValueApplicator(applyObject, nestedProperty.toString(),
                conditionProperty, createValueModelProperties, expectedValues, calculationSourceObject, formulaPath, variables);

    }

    /**
     * Factory-method for creating a ConditionalValueModelConditionalValueApplicator for a property of an object with a
     * nested Property that always has the correct type and a conditionProperty that may throw an NullPointerExeption. If
     * a null-pointer exception is encountered, we then try to determine if we can provide a (not null) createObject and
     * if the method .equals exists on the object returned by the property.
     * 
     * @param applyObject
     * @param applyPropertyName
     * @param conditionPropertyName
     * @param negative
     *            if TRUE, then apply property when conditionProperty is <STRONG>false</STRONG> instead of
     *            <STRONG>true</STRONG>
     * @param calculationSourceObject
     *            used to resolve the conditionPropertyName
     * @param formulaPath
     * @param variables
     *            used to resolve the conditionPropertyName
     * @return a Listener that observes the property for changes and checks if the right conditionProperty with
     *         checkPropertyName is true. If so, it will apply the result of the createValueModelProperty on the
     *         object's field with applyPropertyName. If the createValueModelProperty returns null, then the method null
     *         is assumed to return null.
     */
    public static ConditionalValueModelConditionalValueApplicator createConditionalValueModelConditionalValueApplicator(
            final Object applyObject, final String applyPropertyName,
            final String conditionPropertyName, final boolean negative, final CalculationSourceObject calculationSourceObject, final String formulaPath,
            final VariableMapFactory.VariableMap variables) {

        // Same steps as the overload above, with negative passed through.
        final List<NestedProperty> createValueModelProperties = new ArrayList<NestedProperty>(1);
        final List<Object> expectedValues = new ArrayList<Object>(1);
        final StringBuffer nestedProperty = new StringBuffer();
        ConditionalValueModelHelper.createConditionProperties(applyObject, applyPropertyName, variables,
                nestedProperty, createValueModelProperties, expectedValues);
        final String resolvedConditionPropertyName = FactoryUtil.getFormulaFactory().getVariableResolver().resolveVariables(
                conditionPropertyName, calculationSourceObject, variables);
        final NestedProperty conditionProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(applyObject, resolvedConditionPropertyName);

        // negative inverts the condition before apply is decided. A null or non-boolean condition
        // still counts as not applied.
        return new ConditionalValueModelConditionalValueApplicator(applyObject, nestedProperty.toString(),
                conditionProperty, negative, createValueModelProperties, expectedValues, calculationSourceObject,
                formulaPath, variables);

    }

}
