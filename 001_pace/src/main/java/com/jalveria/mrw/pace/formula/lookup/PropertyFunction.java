package com.jalveria.mrw.pace.formula.lookup;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.util.VariableResolver;

import java.math.MathContext;
import java.util.List;

/**
 * Interface für Eigenschaften-Funktionen
 * 
 */
public interface PropertyFunction {

    /**
     * Methode
     * 
     * @param obj
     *            Quell-Objekt
     * @param propertyNames
     *            Eigenschaften des Quell-Objekts
     * @param aVariableMap
     *            Mpa mit allen Parametern
     * @param aVariableResolver
     *            Variables-Ersetzer
     * @param aMathContext
     *            Format
     * @return Ergebnis-Wert oder null (falls keine Übereinstimmung)
     * @throws FormulaException
     *             Bei keinem oder verkehrtem Rückgabewert
     */
    Object calc(Object obj, List<String> propertyNames, VariableMapFactory.VariableMap aVariableMap,
            VariableResolver aVariableResolver, MathContext aMathContext) throws FormulaException;
}
