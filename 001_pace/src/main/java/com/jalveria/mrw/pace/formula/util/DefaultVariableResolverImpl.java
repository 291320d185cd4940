package com.jalveria.mrw.pace.formula.util;

import com.jalveria.mrw.pace.formula.VariableMapFactory;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * Default implementation of variable resolver.
 */
public class DefaultVariableResolverImpl implements VariableResolver {

    /** singleton instance. */
    private static DefaultVariableResolverImpl INSTANCE;

    /** Variables that should be found. */
    private Set<String> forceVariables = new TreeSet<String>();

    /* (non-Javadoc)
     * @see com.jalveria.mrw.pace.formula.util.VariableResolver#resolveVariables(java.lang.String, java.lang.Object, com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap)
     */
    public String resolveVariables(final String propertyName,
            final Object entity, final VariableMapFactory.VariableMap variables) {
        // The entity is ignored here; only the variable map decides the result.
        return VariableUtil.applyVariables(propertyName, variables);
    }

    /* (non-Javadoc)
     * @see com.jalveria.mrw.pace.formula.util.VariableResolver#isValidPropertyName(java.lang.String, java.lang.Object)
     */
    public boolean isValidPropertyName(final String name, final Object entity) {
        // This resolver cannot validate names, so every call throws.
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the single instance of DefaultVariableResolverImpl.
     *
     * @return INSTANCE
     */
    public synchronized static DefaultVariableResolverImpl
    getInstance() {
        // The method is synchronized, so concurrent first calls create a single shared instance.
        // Forced variables set on it apply to every caller that uses getInstance().
        if (INSTANCE == null) {
            INSTANCE = new DefaultVariableResolverImpl();
        }

        return INSTANCE;
    }

    /* (non-Javadoc)
     * @see com.jalveria.mrw.pace.formula.util.VariableResolver#findVariables(java.lang.String)
     */
    public Set<String> findVariables(final String propertyName) {
        Set<String> variables = VariableUtil.findVariables(propertyName);

        // This is null after setForceVariables(null); then only variables found in the text are
        // returned.
        if (forceVariables != null) {
            // VariableUtil.findVariables builds a new TreeSet on each call, so adding to it
            // changes no shared state.
            variables.addAll(forceVariables);
        }

        return variables;
    }

    /**
     * Sets the variables that should definitely be found.
     *
     * @param forceVariables the new variables to force
     */
    public void setForceVariables(final Collection<String> forceVariables) {
        // The argument is copied, so later edits to the caller's collection have no effect. Null
        // turns forcing off rather than clearing it to an empty set.
        this.forceVariables = (forceVariables == null) ? null
                : new TreeSet<String>(forceVariables);
    }

}
