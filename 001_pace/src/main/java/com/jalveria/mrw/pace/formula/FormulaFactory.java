/*
 * Caches formula value models in a three-level map keyed by formula name, source object and the
 * unique id of a restricted variable map, creating and registering each model on first request.
 * Formula definitions are parsed lazily on the first access to the formula model map, then each
 * formula's iterative and non-iterative sub-formula use is checked. The factory listens to every
 * model it creates, so a model whose dirty flag turns true is queued again. It goes to the plain
 * or the iteration calculation engine depending on whether its formula has an iterative type.
 * Removal methods undo that registration and call cleanup on each model. The parser, location
 * pattern, variable map factory, engines and nested property factory are read without null checks,
 * so they need to be set before models are requested or removed.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.lookup.LookupTable;
import com.jalveria.mrw.pace.formula.model.AbstractFormulaModel;
import com.jalveria.mrw.pace.formula.model.AbstractIterativeFormulaModel;
import com.jalveria.mrw.pace.formula.model.AbstractListSubFormulaModel;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.model.SubFormulaModel;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.util.VariableResolver;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.util.NestedPropertyFactory;
import com.jalveria.util.IdentityHashSet;
import com.jalveria.util.Log;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.MathContext;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.ArrayUtils;

public class FormulaFactory
        implements PropertyChangeListener {
    private NestedPropertyFactory nestedPropertyFactory = null;
    private MathContext mathContext = null;
    private CalculationEngine calculationEngine = null;
    private CalculationEngine iterationCalculationEngine = null;
    private ValidatorFactory validatorFactory = null;
    private Map<String, FormulaModel> formulaModelMap = null;
    private FormulaParser formulaParser = null;
    private String formulaLocationPattern = null;
    private CalculationEngineBlocker blocker = null;
    private VariableMapFactory variableMapFactory = null;
    private VariableResolver variableResolver = null;
    /**
     * Formula name maps to source objects ordered by CalculationSourceObject.NATURAL_COMPARATOR,
     * then to the unique id of a variable map, then to the cached value model.
     */
    private Map<String, Map<CalculationSourceObject, Map<Long, ValueModel>>> valueModelMap = new TreeMap<>();

    /**
     * Uses no variables and FACTORY_CREATION as the calculation reason.
     */
    public ValueModel getValueModel(String formulaName, CalculationSourceObject o) throws IllegalArgumentException {
        return getValueModel(formulaName, o, CalculationEngine.CalculationReason.FACTORY_CREATION);
    }

    /**
     * Uses no variables with the caller's calculation reason.
     */
    public ValueModel getValueModel(String formulaName, CalculationSourceObject o,
                                    CalculationEngine.CalculationReason calculationReason) throws IllegalArgumentException {
        return getValueModel(formulaName, o, null, calculationReason);
    }

    /**
     * Uses the caller's variables with FACTORY_CREATION as the reason.
     */
    public ValueModel getValueModel(String formulaName, CalculationSourceObject o,
                                    Map<String, ?> variables) throws IllegalArgumentException {
        return getValueModel(formulaName, o, variables, CalculationEngine.CalculationReason.FACTORY_CREATION);
    }

    /**
     * Gets the value model for the given formula name and calculation source object.
     *
     * @param formulaName name of the formula for which the value model is to be retrieved
     * @param o           the source object from which the required values are to be retrieved
     * @param variables   the given variables for this value model (may be <code>null</code>)
     * @return the value model
     * @throws IllegalArgumentException if there is no formula with the given name
     */

    public ValueModel getValueModel(String formulaName, CalculationSourceObject o,
                                    Map<String, ?> variables, CalculationEngine.CalculationReason calculationReason)
            throws IllegalArgumentException {
        // The name and object entries are created before the formula is looked up, so they exist
        // even when the lookup below throws.
        Map<CalculationSourceObject, Map<Long, ValueModel>> formulaValueModels = valueModelMap.get(formulaName);
        if (formulaValueModels == null) {
            formulaValueModels = new TreeMap<>(CalculationSourceObject.NATURAL_COMPARATOR);
            valueModelMap.put(formulaName, formulaValueModels);
        }

        Map<Long, ValueModel> objectValueModels = formulaValueModels.get(o);
        if (objectValueModels == null) {
            objectValueModels = new TreeMap<>();
            formulaValueModels.put(o, objectValueModels);
        }

        // The first call anywhere parses and validates all formulas.
        FormulaModel formulaModel = getFormulaModelMap().get(formulaName);
        if (formulaModel == null) {
            Log.error(this, "Formula " + formulaName + " not found.");
            throw new IllegalArgumentException("formulaName " + formulaName);
        }

        // The caller's variables are cut down to those the formula is influenced by, and the cache
        // key is the id of that restricted map. Two requests whose variables restrict to the same
        // map therefore share one model.
        final VariableMapFactory.VariableMap variableMap = variableMapFactory.restrict(variables, formulaModel.getInfluencingVariables());
        ValueModel valueModel = objectValueModels.get(variableMap.getUniqueId());
        if (valueModel == null) {
            // A new model gets the blocker as its fire handler and this factory as listener. It is
            // stored and then queued once with the given reason, so later dirty events reach
            // propertyChange and requeue it.
            valueModel = formulaModel.getValueModel(o, variableMap);
            ((JavaBean) valueModel).installBeforeAndAfterFireHandler(blocker);
            ((JavaBean) valueModel).addPropertyChangeListener(this);
            objectValueModels.put(variableMap.getUniqueId(), valueModel);
            getCalculationEngine(valueModel).addNewCalculation(valueModel, calculationReason);
        }
        return valueModel;
    }

    /**
     * Unlike getValueModel, this never creates a model and returns null when none is cached for
     * the formula and object.
     */
    public ValueModel getExistingValueModel(String formulaName, CalculationSourceObject o,
                                            Map<String, ?> variables) throws IllegalArgumentException {
        Map<CalculationSourceObject, Map<Long, ValueModel>> formulaValueModels = valueModelMap.get(formulaName);
        if (formulaValueModels == null) {
            return null;
        }

        Map<Long, ValueModel> objectValueModels = formulaValueModels.get(o);
        if (objectValueModels == null) {
            return null;
        }

        ValueModel found = null;

        // The stored keys are ids of full restricted maps, but the caller may pass only some
        // variables, so each cached map is tested with containsAll. The method fails when more
        // than one map matches, because a partial set of variables cannot pick a single model.
        for (Map.Entry<Long, ValueModel> vmPerVariableMap : objectValueModels.entrySet()) {
            VariableMapFactory.VariableMap vm = variableMapFactory.getVariableMap(vmPerVariableMap.getKey());
            if (VariableMapFactory.containsAll(vm, variables)) {
                if (found != null) {
                    throw new IllegalArgumentException("More than 1 value model for " + formulaName + " found on object " + o
                            + ": \n" + found.getVariables() + " and \n" + vm);
                }
                found = vmPerVariableMap.getValue();
            }
        }

        return found;
    }

    /**
     * True only when at least one model is cached for this formula and object.
     */
    public boolean hasExistingValueModels(String formulaName, CalculationSourceObject o) {
        final Map<CalculationSourceObject, Map<Long, ValueModel>> formulaValueModels = valueModelMap.get(formulaName);
        if (formulaValueModels == null) {
            return false;
        }

        final Map<Long, ValueModel> objectValueModels = formulaValueModels.get(o);
        if (objectValueModels == null) {
            return false;
        }

        return !objectValueModels.isEmpty();
    }

    public CalculationEngine getCalculationEngine() {
        return calculationEngine;
    }

    public void setCalculationEngine(CalculationEngine calculationEngine) {
        this.calculationEngine = calculationEngine;
    }

    public CalculationEngine getIterationCalculationEngine() {
        return iterationCalculationEngine;
    }

    public void setIterationCalculationEngine(CalculationEngine iterationCalculationEngine) {
        this.iterationCalculationEngine = iterationCalculationEngine;
    }

    public void setNestedPropertyFactory(NestedPropertyFactory nestedPropertyFactory) {
        this.nestedPropertyFactory = nestedPropertyFactory;
    }

    public NestedPropertyFactory getNestedPropertyFactory() {
        return nestedPropertyFactory;
    }

    public MathContext getMathContext() {
        return mathContext;
    }

    public void setMathContext(MathContext mathContext) {
        this.mathContext = mathContext;
    }

    /**
     * Only a "dirty" change whose new value is true triggers work. The source model is queued with
     * VALUE_MODEL_DIRTY in the engine chosen by its formula's iterative type.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getSource() instanceof ValueModel && event.getPropertyName().equals("dirty")
                && (Boolean) event.getNewValue()) {
            getCalculationEngine((ValueModel) event.getSource()).addNewCalculation((ValueModel) event.getSource(), CalculationEngine.CalculationReason.VALUE_MODEL_DIRTY);
        }
    }

    /**
     * Takes the object out of every formula's map and cleans each of its models, leaving the
     * per-formula entries in place even when they become empty. Validators are removed only when a
     * validator factory is set, and nested properties are removed with the flag true.
     */
    public void removeValueModelsFor(CalculationSourceObject source) {
        for (Map.Entry<String, Map<CalculationSourceObject, Map<Long, ValueModel>>> formulaEntry : valueModelMap
                .entrySet()) {
            final Map<Long, ValueModel> variableMap = formulaEntry.getValue().remove(source);
            if (variableMap != null) {
                for (ValueModel valueModel : variableMap.values()) {
                    cleanValueModel(valueModel);
                }
            }
        }
        if (validatorFactory != null) {
            validatorFactory.removeValidatorsFor(source);
        }
        nestedPropertyFactory.removeNestedPropertiesFor(source, true);
    }

    /**
     * Affects only the named formula; validators and nested properties for the object are left
     * alone.
     */
    public void removeValueModel(String formulaName, CalculationSourceObject source) {
        final Map<CalculationSourceObject, Map<Long, ValueModel>> formulaValueModels = valueModelMap.get(formulaName);
        if (formulaValueModels == null) {
            return;
        }
        final Map<Long, ValueModel> variableMap = formulaValueModels.remove(source);
        if (variableMap != null) {
            for (ValueModel valueModel : variableMap.values()) {
                cleanValueModel(valueModel);
            }
        }
    }

    /**
     * The listener is detached first, so any dirty event fired later during cleanup no longer
     * reaches propertyChange and cannot queue the model again. The model is then taken out of its
     * engine before its own cleanup runs.
     */
    private void cleanValueModel(ValueModel valueModel) {
        ((JavaBean) valueModel).removePropertyChangeListener(this);
        ((JavaBean) valueModel).installBeforeAndAfterFireHandler(null);
        getCalculationEngine(valueModel).removeCalculation(valueModel);
        valueModel.cleanup();
    }

    /**
     * Queues the model with ASSURE_CALCULATED only if it is dirty; a model that is not dirty is
     * left untouched.
     */
    public void assureCalculated(ValueModel valueModel) {
        if (valueModel.isDirty())
            getCalculationEngine(valueModel).addNewCalculation(valueModel, CalculationEngine.CalculationReason.ASSURE_CALCULATED);
    }

    /**
     * Removes the value model if there is no other entity, except the factory, that uses the value model.
     */
    public void removeValueModelIfUnused(ValueModel valueModel) {
        // "Unused" means no listeners at all, or exactly one listener equal to this factory. For
        // example, a model with only the factory listening is removed, while a model with the
        // factory plus one other listener is kept.
        PropertyChangeListener[] propertyChangeListeners = ((JavaBean) valueModel).getPropertyChangeListeners();
        if (propertyChangeListeners.length == 0 || (propertyChangeListeners.length == 1 && propertyChangeListeners[0].equals(this))) {
            final String formulaName = valueModel.getFormula().getBeanName();
            final Map<CalculationSourceObject, Map<Long, ValueModel>> formulaMap = valueModelMap.get(formulaName);
            if (formulaMap != null) {
                final Map<Long, ValueModel> variableMap = formulaMap.get(valueModel.getSource());
                if (variableMap == null) {
                    return;
                }
                // Removes by the model's own variable map id and cleans it only if that id was
                // actually cached. The object entry is dropped once its last model is gone.
                final ValueModel vm = variableMap.remove(valueModel.getVariables().getUniqueId());
                if (vm != null) {
                    cleanValueModel(valueModel);
                }
                if (variableMap.isEmpty()) {
                    formulaMap.remove(valueModel.getSource());
                }
            }
        }
    }

    /**
     * Checks only that some formula has an object entry; an object entry holding an empty map
     * still counts.
     */
    public boolean hasValueModels() {
        for (Map.Entry<String, Map<CalculationSourceObject, Map<Long, ValueModel>>> formulaEntry : valueModelMap
                .entrySet()) {
            if (!formulaEntry.getValue().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The object keys are copied into an identity set first, because removeValueModelsFor removes
     * entries from the same map that is being iterated.
     */
    public void cleanValueModels() {
        for (Map.Entry<String, Map<CalculationSourceObject, Map<Long, ValueModel>>> formulaEntry : valueModelMap
                .entrySet()) {
            if (!formulaEntry.getValue().isEmpty()) {
                final Set<CalculationSourceObject> objects = new IdentityHashSet<>();
                objects.addAll(formulaEntry.getValue().keySet());
                for (CalculationSourceObject object : objects) {
                    removeValueModelsFor(object);
                    if (validatorFactory != null)
                        validatorFactory.removeValidatorsFor(object);
                    // Uses the one-argument overload here, after removeValueModelsFor has already
                    // called the two-argument one with true.
                    nestedPropertyFactory.removeNestedPropertiesFor(object);
                }
            }
        }
    }

    /**
     * Sums the sizes of the innermost maps, so each cached model is counted once per formula,
     * object and variable map id.
     */
    public int countValueModels() {
        int count = 0;
        for (Map<CalculationSourceObject, Map<Long, ValueModel>> formulaEntry : valueModelMap
                .values()) {
            for (Map<Long, ValueModel> objectEntry : formulaEntry
                    .values()) {
                count += objectEntry.size();
            }
        }

        return count;
    }

    public ValidatorFactory getValidatorFactory() {
        return validatorFactory;
    }

    public void setValidatorFactory(ValidatorFactory validatorFactory) {
        this.validatorFactory = validatorFactory;
    }

    public CalculationEngineBlocker getBlocker() {
        return blocker;
    }

    public void setBlocker(CalculationEngineBlocker blocker) {
        this.blocker = blocker;
    }

    /**
     * Gets the formula model map
     */
    public synchronized Map<String, FormulaModel> getFormulaModelMap() {
        // Synchronized so the parse runs once. The parser and location pattern are read only here,
        // so changing them after the first call has no effect. Each model gets a back reference to
        // this factory before validation runs.
        if (formulaModelMap == null) {
            formulaModelMap = getFormulaParser().parse(getFormulaLocationPattern());
            for (FormulaModel model : formulaModelMap.values()) {
                model.setFormulaFactory(this);
            }
            validateFormulas();
        }
        return formulaModelMap;
    }

    /**
     * Validate that all formulas only use iterative or non iterative sub formula's
     */
    private void validateFormulas() {
        // Every formula is checked and every problem is logged before one RuntimeException is
        // thrown for all of them.
        boolean valid = true;
        for (Map.Entry<String, FormulaModel> entry : formulaModelMap.entrySet()) {
            // A formula with any iterative type may not use sub-formulas that have no iterative
            // type.
            boolean isUsedInIterative = ((AbstractFormulaModel) entry.getValue()).getIterativeType() != null;
            if (isUsedInIterative) {
                if (findIterativeSubFormulas(entry.getValue(), false))
                    valid = false;
            } else {
                // In a non-iterative AbstractIterativeFormulaModel, children whose index is in
                // getIterateChildren are checked like an iterative parent. Every other child is
                // checked like a non-iterative parent. For example, with iterate children {1},
                // child 0 may not use an ITERATING formula and child 1 may not use a non-iterative
                // one.
                if (entry.getValue() instanceof AbstractIterativeFormulaModel) {
                    for (int idx = 0; idx < entry.getValue().getChildren().size(); idx++) {
                        if (findIterativeSubFormulas(entry.getValue().getChildren().get(idx), !ArrayUtils.contains(((AbstractIterativeFormulaModel) entry.getValue()).getIterateChildren(), idx)))
                            valid = false;
                    }
                } else {
                    if (findIterativeSubFormulas(entry.getValue(), true))
                        valid = false;
                }
            }
        }
        if (!valid)
            throw new RuntimeException("Formulas are not valid");
    }

    /**
     * Returns true if any referenced sub-formula breaks the rule. When findIterative is true, only
     * the ITERATING type is flagged and other iterative types pass. When it is false, any
     * sub-formula with a null iterative type is flagged.
     */
    private boolean findIterativeSubFormulas(FormulaModel parent, boolean findIterative) {
        boolean found = false;
        for (FormulaModel formulaModel : parent.getChildren()) {
            FormulaModel subFormulaFM = null;
            // A reference child is resolved by name and checked, but not descended into, because
            // its own map entry is checked on its own.
            if (formulaModel instanceof SubFormulaModel) {
                subFormulaFM = formulaModelMap.get(((SubFormulaModel) formulaModel).getFormulaName());
            } else if (formulaModel instanceof AbstractListSubFormulaModel) {
                subFormulaFM = formulaModelMap.get(((AbstractListSubFormulaModel) formulaModel).getSubFormulaName());
            }
            if (subFormulaFM != null) {
                if (subFormulaFM.getIterativeType() != null) {
                    if (findIterative && FormulaModel.IterativeType.ITERATING.equals(subFormulaFM.getIterativeType())) {
                        Log.error(this, "Formula " + subFormulaFM.getBeanName() + " is iterative, but parent " + parent.getBeanName() + " is not");
                        found = true;
                    }
                } else {
                    if (!findIterative) {
                        Log.error(this, "Formula " + subFormulaFM.getBeanName() + " is not iterative, but parent " + parent.getBeanName() + " is");
                        found = true;
                    }
                }
            } else {
                // A child that is not a reference, or whose name is not found in the map, is
                // searched recursively. The |= keeps going after a hit so every problem is logged.
                found |= findIterativeSubFormulas(formulaModel, findIterative);
            }
        }
        return found;
    }

    /**
     * A formula with no iterative type goes to the plain engine; any iterative type, not only
     * ITERATING, goes to the iteration engine.
     */
    private CalculationEngine getCalculationEngine(ValueModel valueModel) {
        if (((AbstractFormulaModel) valueModel.getFormula()).getIterativeType() == null) {
            return calculationEngine;
        } else {
            return iterationCalculationEngine;
        }
    }

    private FormulaParser getFormulaParser() {
        return formulaParser;
    }

    /**
     * Gets the lookup table with the given name
     */
    public LookupTable getLookupTable(String name) {
        // Served by the parser itself, not by the parsed formula map.
        return getFormulaParser().getLookupTable(name);
    }

    public void setFormulaParser(FormulaParser formulaParser) {
        this.formulaParser = formulaParser;
    }

    private String getFormulaLocationPattern() {
        return formulaLocationPattern;
    }

    public void setFormulaLocationPattern(String formulaLocationPattern) {
        this.formulaLocationPattern = formulaLocationPattern;
    }

    public VariableMapFactory getVariableMapFactory() {
        return variableMapFactory;
    }

    public void setVariableMapFactory(VariableMapFactory variableMapFactory) {
        this.variableMapFactory = variableMapFactory;
    }

    public VariableResolver getVariableResolver() {
        return variableResolver;
    }

    public void setVariableResolver(VariableResolver variableResolver) {
        this.variableResolver = variableResolver;
    }
}
