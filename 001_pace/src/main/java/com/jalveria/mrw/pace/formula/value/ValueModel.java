package com.jalveria.mrw.pace.formula.value;

import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.model.FormulaModel;

import java.util.Collection;
import java.util.Set;

/**
 * Interface for value models used by the formula engine.
 */
public interface ValueModel {

    /**
     * Gets the value of this value model.
     *
     * @return the value
     */
    Object getValue();

    /**
     * Determines if the value of this value model is dirty.
     *
     * @return true, if this value is dirty, false otherwise
     */
    boolean isDirty();

    /**
     * Marks this value as dirty.
     */
    void setDirty();

    /**
     * Causes the calculation of this value model.
     */
    void calculate();

    /**
     * Determines if this value model has errors.
     *
     * @return true, if errors are available, false otherwise
     */
    boolean hasErrors();

    /**
     * Gets the errors.
     *
     * @return the errors that occured during calculation
     */
    Collection<FormulaError> getErrors();

    /**
     * Removes all resources from this value model.
     */
    void cleanup();

    /**
     * Gets the origin of this source.
     *
     * @return the source
     */
    CalculationSourceObject getSource();

    /**
     * Gets all source property names.
     *
     * @return the source property names
     */
    Set<String> getSourcePropertyNames();

    /**
     * Gets the source property names.
     *
     * @param sourceProperties the source properties
     *
     * @return the source property names
     */
    Set<String> getSourcePropertyNames(Set<String> sourceProperties);

    /**
     * Gets the variables.
     *
     * @return the variables
     */
    VariableMapFactory.VariableMap getVariables();

    /**
     * Gets the formula model that was used while calculating this value model.
     *
     * @return the formula model
     */
    FormulaModel getFormula();

    /**
     * Indicates if this value is currently in an iteration loop.
     *
     * @return true, if this value is currently iterating.
     */
    boolean isIterating();
}
