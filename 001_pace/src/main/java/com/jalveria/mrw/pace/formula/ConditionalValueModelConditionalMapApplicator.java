package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.util.NestedProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Conditional Applicator that is applied the {@linkplain ValueModel}s in the <STRONG>NestedProperties</STRONG> contain
 * the values matching the <STRONG>expectedObjects</STRONG> in the same order. This Applicator has a valueModel applied,
 * and will apply the value to all values inside the map
 * 
 */
public class ConditionalValueModelConditionalMapApplicator extends ConditionalMapApplicator {
    /**
     * Receives the condition properties and expected values, and handles runtime failures raised
     * while applying.
     */
    private final ConditionalValueModelHelper conditionalValueModelHelper;

    protected ConditionalValueModelConditionalMapApplicator(final Object object, final String mapName, final String propertyName, final NestedProperty conditionProperty, final boolean negative,
            final List<NestedProperty> createValueModelProperties, final List<Object> expectedValues, final CalculationSourceObject calculationSourceObject, 
            final String formulaPath, final Map<String, ?> variables) {
        // The null model skips the initial apply. The helper is created only after the superclass
        // constructors return.
        super(object, mapName, propertyName, conditionProperty, negative, null);

        this.conditionalValueModelHelper = new ConditionalValueModelHelper(this, createValueModelProperties, expectedValues, calculationSourceObject, formulaPath, variables);

    }

    /**
     * Sets the value if all ValueModels are ok. If this is not possible (e.g. nullpointer expcetion is thrown) and the
     * createObjects are not null, we wil try to set the createObjects on the object and try again. If this fails too, a
     * message will be logged and the value will not be set.
     * 
     * @param force
     *            avoid checking for dirty and force the new value to be set
     * @see com.jalveria.mrw.pace.formula.SimpleValueApplicator#doPropertyChange(boolean)
     */
    @Override
    protected void doPropertyChange(final boolean force) {

        // Runtime exceptions from applying, such as a missing map entry, go to the helper instead
        // of propagating.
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
        // Both the map-entry match and the helper's variable match must hold.
        if (!super.isTargetProperty(property)) {
            return false;
        } else if (!this.conditionalValueModelHelper.isTargetVariables(property)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Factory-method for creating a ConditionalValueModelConditionalMapApplicator for a property of an object with a
     * nested Property that always has the correct type and a conditionProperty that may throw an exception. We then try
     * to determine if we can provide a (not null) createObject and if the method .equals exists on the object returned
     * by the property.
     * 
     * @param object
     * @param mapName
     * @param applyPropertyName
     * @param conditionPropertyName
     * @param negative
     *            if TRUE, check if condition returns FALSE
     * @param calculationSourceObject
     * @param formulaPath
     * @param variables
     *            used to resolve the conditionPropertyName
     * @return a Listener that observes the property for changes and checks if the right conditionProperty with
     *         checkPropertyName is true. If so, it will apply the result of the createValueModelProperty on the
     *         object's mapName entries (with MapKey applyPropertyName property. If the createValueModelProperty returns
     *         null, then the method null is assumed to return null.
     */
    public static ConditionalValueModelConditionalMapApplicator createConditionalValueModelConditionalMapApplicator(
    		final Object object, final String mapName, final String applyPropertyName, 
    		final String conditionPropertyName, final boolean negative, final CalculationSourceObject calculationSourceObject, 
    		final String formulaPath, final VariableMapFactory.VariableMap variables) {

        // Capacities are only initial sizes.
        final List<NestedProperty> createValueModelProperties = new ArrayList<NestedProperty>(1);
        final List<Object> expectedValues = new ArrayList<Object>(1);
        final StringBuffer nestedProperty = new StringBuffer();
        // nestedProperty is filled by this call and read below; the two lists go on to the helper
        // as the call leaves them. Here conditionPropertyName is parsed, whereas the
        // value-applicator factories parse applyPropertyName.
        ConditionalValueModelHelper.createConditionProperties(object, conditionPropertyName, variables, nestedProperty, createValueModelProperties, expectedValues);

        // The path is interned, so equal paths share one String instance.
        final NestedProperty conditionProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(object, nestedProperty.toString().intern());

        // mapName, applyPropertyName and negative pass through unchanged.
        return new ConditionalValueModelConditionalMapApplicator(object, mapName, applyPropertyName, conditionProperty, negative,
                createValueModelProperties, expectedValues, calculationSourceObject, formulaPath, variables);
    }

}
