package com.jalveria.mrw.pace.formula.util;

import com.jalveria.mrw.pace.formula.VariableMapFactory;

import java.util.Set;

/**
 * Interface for classes that can be used to identify and resolve
 * expressions that contain variables.
 */
public interface VariableResolver {
    /**
     * Resolves the variables in an expression.
     *
     * @param propertyName the expression in which variables should be resolved
     * @param entity the entity
     * @param variables the variables
     *
     * @return the resolved expression
     */
    String resolveVariables(String propertyName, Object entity,
            VariableMapFactory.VariableMap variables);

    /**
     * Determines if a property name is valid.
     *
     * @param propertyName the property name
     * @param entity the entity
     *
     * @return true if name is valid, false otherwise
     */
    boolean isValidPropertyName(String propertyName, Object entity);

    /**
     * Unconditionally returns a set of all variables in an expression.
     *
     * @param expression the expression to check
     *
     * @return the variables that were found in the expression
     */
    Set<String> findVariables(String expression);
}
