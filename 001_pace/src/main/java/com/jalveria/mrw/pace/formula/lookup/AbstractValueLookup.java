package com.jalveria.mrw.pace.formula.lookup;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.error.ExceptionFormulaError;
import com.jalveria.mrw.pace.formula.util.VariableResolver;
import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;
import com.jalveria.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Basisklasse für die Implementierung von den verschiedenen ValueLookup
 * Strategien
 * 
 */
public class AbstractValueLookup extends ValueLookup {

    /**
     * Constructor
     * 
     * @param aPropertyName
     *            Name zum Lesen des Wertes
     */
    public AbstractValueLookup(String aPropertyName) {
        super(aPropertyName);
    }

    /**
     * Prüft die Bedingung auf Gültigkeit und liest den Wert aus dem bean
     * 
     * @param propertyFactory
     *            Factory zum Ermitteln der Property-Condition
     * @param bean
     *            Objekt, aus dem gelesen wird
     * @param aPropertyName
     *            Name des Feldes (hier propertyName)
     * @param aVariableMap
     *            Variable Map
     * @param aVariableResolver
     *            Ersetzer von Variablen
     * @return Wert
     * @throws FormulaException
     *             Kapselnde Exception bei Fehlern
     */
    @SuppressWarnings("unchecked")
    protected <T> T getPropertyWhenUsed(AbstractObjectFactory<?> propertyFactory, Object bean,
            String aPropertyName, VariableMapFactory.VariableMap aVariableMap, VariableResolver aVariableResolver)
            throws FormulaException {
        // The condition is checked against the unresolved name, and variables are resolved only
        // after it holds. If it fails, null is returned without reading the bean.
        if (propertyFactory.getPropertyUsedCondition(aPropertyName, aVariableMap).isValid(bean)) {
            aPropertyName = aVariableResolver.resolveVariables(aPropertyName, bean, aVariableMap);
            try {
                // A null part inside a nested path raises NestedNullException, which becomes null.
                // A null result can therefore mean "not used", "path hit null" or a plain null
                // value.
                return (T) PropertyUtils.getProperty(bean, aPropertyName);
            } catch (NestedNullException e) {
                return null;
            } catch (IllegalAccessException e) {
                // All reflection failures are logged and wrapped, so callers only ever see
                // FormulaException.
                Log.error(this, e, aPropertyName + " not accessable on " + bean.getClass());
                throw new FormulaException(new ExceptionFormulaError(e));
            } catch (InvocationTargetException e) {
                Log.error(this, e, aPropertyName + " not accessable on " + bean.getClass());
                throw new FormulaException(new ExceptionFormulaError(e));
            } catch (NoSuchMethodException e) {
                Log.error(this, e, aPropertyName + " not accessable on " + bean.getClass());
                throw new FormulaException(new ExceptionFormulaError(e));
            }
        }
        return null;
    }

    /**
     * Holt einen Wert aus dem Bean
     * 
     * @param bean
     *            Objekt, aus dem gelesen wird (bzw. bei NestedProperty Name
     *            Eltern-Objekt)
     * @param aPropertyName
     *            Name des Feldes
     * @param aVariableMap
     *            Variable Map
     * @param aVariableResolver
     *            Ersetzer von Variablen
     * @return Wert
     * @throws FormulaException
     *             Kapselnde Exception bei Fehlern
     */
    @SuppressWarnings("unchecked")
    protected <T> T getNestedProperty(Object bean, String aPropertyName,
            VariableMapFactory.VariableMap aVariableMap, VariableResolver aVariableResolver) throws FormulaException {
        // Unlike getPropertyWhenUsed, no usage condition is checked. The name is always resolved
        // and then read.
        aPropertyName = aVariableResolver.resolveVariables(aPropertyName, bean, aVariableMap);
        try {
            // A null part on the way through a dotted path is returned as null rather than treated
            // as an error. The other reflection exceptions are logged and wrapped.
            return (T) PropertyUtils.getNestedProperty(bean, aPropertyName);
        } catch (IllegalAccessException e) {
            Log.error(this, e, "Illegal access to property " + aPropertyName);
            throw new FormulaException(new ExceptionFormulaError(e));
        } catch (InvocationTargetException e) {
            Log.error(this, e, "Invocation target to property " + aPropertyName);
            throw new FormulaException(new ExceptionFormulaError(e));
        } catch (NoSuchMethodException e) {
            Log.error(this, e, "No such method property " + aPropertyName);
            throw new FormulaException(new ExceptionFormulaError(e));
        } catch (NestedNullException e) {
            return null;
        }
    }
}
