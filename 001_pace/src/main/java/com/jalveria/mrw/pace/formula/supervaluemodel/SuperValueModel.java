package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.aspects.observable.AspectJavaBean;
import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.model.ValidationFormulaModel;
import com.jalveria.mrw.pace.formula.util.MinimalSizeMap;
import com.jalveria.mrw.pace.formula.value.ValidationValueModel;
import com.jalveria.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Value model that calculates the value of a root formula for a source
 * object and notifies its listeners about value and dirty changes.
 */
@Observable
public class SuperValueModel implements ValidationValueModel, AspectJavaBean {

    /* The root formula */

    @Silent
    private final FormulaModel formula;

    /* The source object of this value model. */
    @Silent
    private final CalculationSourceObject source;

    /* the value returned by the formula */
    @Silent
    private Object value;

    /* A dirty object needs recalculation the next time it is requested. */
    @Silent
    private boolean dirty;

    /*
     * The list of sources used by the formula. This list is null until the
     * first source is added.
     */
    @Silent
    private ArrayList<Source> sources;

    /* The resolved variables in the root formula of this model */
    @Silent
    private final VariableMapFactory.VariableMap variables;

    /*
     * A cache map containing the property name applied to a (source)
     * object. Containd property name results of variable declarations for
     * the specific property names that are used for this object.
     */
    @Silent
    private Map<String, String> appliedPropertyNames;

    /*
     * A single error object of the last calculation. A formula result can
     * only produce a single error object.
     */
    @Silent
    private FormulaError error;

    /**
     * Create a new superValueModel for the source object and the rootFormula.
     * 
     * @param source
     * @param rootFormula
     * 
     * @param guessNrOfSources
     *            the expected number of sources this super value model will
     *            use. The internal source list stays null until a source is
     *            actually added.
     */
    public SuperValueModel(CalculationSourceObject source,
            FormulaModel rootFormula, VariableMapFactory.VariableMap variables,
            int guessNrOfSources) {
        super();
        this.value = null;
        // A new model starts dirty with a null value, so the first calculate() always evaluates
        // the formula.
        this.dirty = true;
        this.source = source;
        this.formula = rootFormula;
        this.variables = variables;
        if (guessNrOfSources <= 0) {
            this.sources = null;
        }
    }

    /*
     * Get the last calculated result value. Or null if no result is
     * available yet. Use isDirty() to find out if this result value should
     * be updated. Use calculate() to update this result value.
     * 
     * @see
     * com.jalveria.mrw.pace.formula.value.ValueModel#getValue()
     */
    @Override
    public Object getValue() {
        synchronized (this) {
            // The value is null before the first calculation, after setDirty(), and after a
            // calculation that ended in a non-programming formula error.
            return value;
        }
    }

    @Override
    public boolean isDirty() {
        synchronized (this) {
            return dirty;
        }
    }

    /**
     * Set the supervaluemodel dirty. If the the model is used in a
     * compositeModel a parent of the object (acting as the super value
     * model) can be notified through the listener interface.
     */
    public void setDirty() {
        Object oldValue;
        boolean oldDirty;
        Object newValue;
        boolean newDirty;
        synchronized (this) {
            oldValue = this.value;
            oldDirty = this.dirty;
            dirty = true;
            if (dirty) {
                // Clear the existing calculated result value.
                value = null;
            }
            newValue = this.value;
            newDirty = this.dirty;
        }
        // The old and new state were captured under the lock. The events are fired after it is
        // released, the value event before the dirty event.
        firePropertyChange("value", oldValue, newValue);
        // If the model was already dirty, first report a change to not dirty
        // so the listeners always receive a dirty change.
        if (oldDirty && newDirty) {
            firePropertyChange("dirty", oldDirty, false);
            oldDirty = false;
        }
        firePropertyChange("dirty", oldDirty, newDirty);
    }

    /*
     * Set the resulting property to the given value. The isDirty flag is set
     * to false, the listeners are notified.
     */
    private void setValue(Object newValue) {
        setValues(newValue, false);
    }

    /*
     * Set the resulting property to the given value and the isDirty flag to
     * the given dirty state, the listeners are notified.
     */
    private void setValues(Object newValue, boolean newDirty) {
        Object oldValue = null;
        Boolean oldDirty = null;
        Object currentValue;
        Boolean currentDirty;
        // Both fields are read and written in one block, so the captured old and new pairs are
        // consistent. Notification happens outside it.
        synchronized (this) {
            oldValue = this.value;
            oldDirty = this.dirty;
            this.value = newValue;
            this.dirty = newDirty;
            currentValue = this.value;
            currentDirty = this.dirty;
        }
        // Notify the listeners (the composite model and/or
        // application/user) about the new value.
        firePropertyChange("value", oldValue, currentValue);
        // Notify the listeners (the composite model) that the
        // dirty property has changed.
        firePropertyChange("dirty", oldDirty.booleanValue(),
                currentDirty.booleanValue());
    }

    // The calculate implementation. The value is only recalculated if it is
    // dirty.
    @Override
    public void calculate() {
        synchronized (this) {
            // Only a dirty model is recalculated. A clean model keeps its value and fires no
            // events.
            if (isDirty()) {
                // Resets the error and every source's used flag. Sources not marked used again
                // during this calculation stay unused and are skipped by the onlyUsed
                // property-name queries.
                clearBeforeCalculation();
                try {
                    // setValue fires its events while this monitor is still held, so listeners run
                    // inside the lock.
                    setValue(formula.calculate(this));
                } catch (FormulaException e) {
                    // A formula exception can also signal a programming
                    // error; those are logged and rethrown.
                    if (e.getError().isProgrammingError()) {
                        Log.error(this, e, "Calculation of "
                                + formula.getBeanName() + " failed.");
                        // On this path value and dirty are left untouched, so the model stays
                        // dirty and the next calculate() tries again.
                        throw new RuntimeException(formula.getBeanName(),
                                e);

                    } else {
                        // The error is stored before setValue(null) so that listeners notified by
                        // setValue already see hasErrors() as true.
                        this.error = e.getError();
                        setValue(null);
                    }
                } catch (RuntimeException e) {
                    Log.error(this, e, "Calculation of "
                            + formula.getBeanName() + " failed.");
                    throw new RuntimeException("Calculation of " + this
                            + " failed.", e);
                }
            }
        }
    }

    private synchronized void clearBeforeCalculation() {
        this.error = null;
        clearSourcesUsed();
    }

    private synchronized void clearSourcesUsed() {
        if (sources != null) {
            for (Source source : sources) {
                source.setUsed(false);
            }
        }
    }

    /*
     * Find out if the last calculation of this supervalue model produced an
     * error.
     */
    @Override
    public synchronized boolean hasErrors() {
        /*
         * Since this formula model can only produce a single error it sufices
         * to test the error state.
         */
        if (error != null) {
            return true;
        }
        return false;
    }

    /*
     * Get the errors of the most recent calculation.
     */
    @Override
    public synchronized Collection<FormulaError> getErrors() {
        // At most one error exists, so the list has zero or one element. Both returned lists are
        // immutable.
        if (hasErrors()) {
            return Collections.singletonList(error);
        }
        return Collections.emptyList();
    }

    /*
     * Add the given source object Source to the list of sources. If the
     * source is already added it will be added a second time.
     */
    public synchronized void addSource(Source s) {
        // The list is created on the first add. A source added twice appears twice and is visited
        // twice by cleanup.
        if (sources == null) {
            sources = new ArrayList<Source>();
        }
        sources.add(s);
        // Marks the source as used by the calculation in progress, after clearBeforeCalculation
        // reset all flags.
        s.setUsed(true);
    }

    /*
     * Remove the given source from the list of sources.
     */
    public synchronized void removeSource(Source s) {
        sources.remove(s);
        s.cleanupAndDisconnect();
    }

    /**
     * The necessary data to calculate the resulting value of this binding is
     * now known. Let's see what we can optimize in the object...
     */
    public synchronized void initialisationFinished() {
        if (this.sources != null) {
            // Runs only when at least one source was added, because the list is created lazily.
            sources.trimToSize();
        }
        if (this.appliedPropertyNames != null) {
            // After this the cache is a MinimalSizeMap, and later lookups and puts go to it
            // instead of the TreeMap.
            appliedPropertyNames = new MinimalSizeMap<String, String>(
                    appliedPropertyNames);
        }
    }

    /*
     * Cleanup and disconnect all sources and release the source list.
     */
    @Override
    public synchronized void cleanup() {
        if (this.sources != null) {
            for (Source source : sources) {
                source.cleanupAndDisconnect();
            }
            sources.clear();
            // Dropping the list lets a later addSource start a new one.
            sources = null;
        }
    }

    /*
     * Get the value object on which this Value model operates and for which
     * it is the formula model. The source object can't be changed after
     * construction.
     * 
     * @see
     * com.jalveria.mrw.pace.formula.value.ValueModel#getSource()
     */
    @Override
    public CalculationSourceObject getSource() {
        return source;
    }

    /* Get the list av property names used by the formula model. */
    public synchronized Set<String> getSourcePropertyNames() {
        return getSourcePropertyNames(new HashSet<String>());
    }

    /* Get the list av property names used by the formula model. */
    public synchronized Set<String> getSourcePropertyNames(
            Set<String> propertyNames) {
        // Results are added to the caller's set, and that same set is returned, so several calls
        // can accumulate into one set.
        if (sources != null) {
            for (Source source : sources) {
                if (source.isUsed()) {
                    source.addSourcePropertyNames(propertyNames);
                }
            }
        }
        return propertyNames;
    }

    /*
     * Get the list av property names for the given formula model.
     */
    public synchronized Set<String> getSourcePropertyNames(
            FormulaModel formula, boolean onlyUsed) {
        return getSourcePropertyNames(formula, onlyUsed,
                new HashSet<String>());
    }

    /*
     * Get the list av property names for the given formula model.
     */
    public synchronized Set<String> getSourcePropertyNames(
            FormulaModel formula, boolean onlyUsed,
            Set<String> formulaProperties) {
        if (sources != null) {
            Collection<FormulaModel> formulaModels = collectChildFormulaModels(
                    formula, new HashSet<FormulaModel>());
            for (Source source : sources) {
                if (onlyUsed && !source.isUsed()) {
                    continue;
                }
                // A source counts only if it is used by the given formula or one of its
                // descendants.
                if (!source.isUsedByFormulaModel(formulaModels)) {
                    continue;
                }
                source.addSourcePropertyNames(formulaProperties);
            }
        }
        return formulaProperties;
    }

    /*
     * Create a set containing the given formula model and any children
     * formulas until the formulas has no more child and for each child.
     */
    private static Set<FormulaModel> collectChildFormulaModels(
            FormulaModel formula, Set<FormulaModel> formulas) {
        // Set.add returns false for a formula already collected. That stops shared children from
        // being visited twice and stops recursion on cycles.
        if (formulas.add(formula)) {
            for (FormulaModel next : formula.getChildren()) {
                collectChildFormulaModels(next, formulas);
            }
        }
        return formulas;
    }

    /* Get the variables resolved for the super value model instance. */
    public VariableMapFactory.VariableMap getVariables() {
        return variables;
    }

    /*
     * Get the property that is used to validate against. Only supported if
     * the formula is a validation formula model.
     */
    public synchronized String getValidatedProperty() {
        if (formula instanceof ValidationFormulaModel) {
            return ((ValidationFormulaModel) formula)
                    .getValidatedPropertyName(this);
        }
        // Any formula that is not a ValidationFormulaModel makes this call fail.
        throw new UnsupportedOperationException(
                "Formula is not a validation formula model "
                        + "getValidatedProperty not supported");
    }

    /*
     * Get the applied property for the given property name by applying the
     * variables of the formula.
     */
    public synchronized String getAppliedPropertyName(String property) {
        return formula.applyVariables(property, this);
    }

    /*
     * Get the applied property for the given base and sub property name in
     * relation to the formula source bean. The result for a sub property name
     * is cached.
     */
    public synchronized String getAppliedPropertyName(String baseName,
            String subName) {
        String propertyName = null;
        if (this.appliedPropertyNames != null) {
            // The cache key is subName alone. The first baseName seen for a subName decides the
            // cached result for every later baseName.
            propertyName = this.appliedPropertyNames.get(subName);
        }
        if (propertyName == null) {
            String fullAppliedName = formula.applyVariables(baseName + "."
                    + subName, this);
            // The suffix is cut at baseName's length plus the dot, so applyVariables must leave
            // the base part's length unchanged. For example, base "a" and sub "b" apply to "a.x",
            // and substring(2) gives "x".
            propertyName = fullAppliedName.substring(baseName.length() + 1);
            if (this.appliedPropertyNames == null) {
                appliedPropertyNames = new TreeMap<String, String>();
            }
            this.appliedPropertyNames.put(subName, propertyName);
        }
        return propertyName;
    }

    public FormulaModel getFormula() {
        return formula;
    }

    public synchronized ArrayList<Source> getSources() {
        // Returns the internal list itself, or null when no source was added or after cleanup().
        return sources;
    }

    public boolean isIterating() {
        // A model is iterating exactly when its formula has a non-null iterative type.
        return getFormula().getIterativeType() != null;
    }
}
