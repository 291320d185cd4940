package com.jalveria.mrw.pace.formula.lookup;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.util.VariableResolver;

import java.math.MathContext;
import java.util.List;

/**
 * Interface für Lookup-Tabellen
 * 
 */
public interface LookupTable {

    /**
     * Name für das Objekt
     * 
     * @return Bean Name
     */
    String getBeanName();

    /**
     * Setter für den Bean-Namen
     * 
     * @param aBeanName
     *            Name
     */
    void setBeanName(String aBeanName);

    /**
     * Liste der Parameter
     * 
     * @return Parameter
     */
    List<TableParam> getParams();

    /**
     * Liste der Ergebnis-Werte
     * 
     * @return Ergebnis-Werte
     */
    List<TableValue> getTableValues();

    /**
     * Setzen des MathContext, welches für Festkommazahlen verwendet wird
     * 
     * @param aMathContext
     *            Format
     */
    void setFunctionMathContext(MathContext aMathContext);

    /**
     * Methode
     * 
     * @param <T>
     *            Rückgabe Typ
     * @param aBean
     *            Bean
     * @param aParameters
     *            Lokale Parameter für diese Formel (können über
     *            ${<paramName>} in f übernommen werden.
     * @param aPropertyNames
     *            Eigenschaften
     * @param aVariableMap
     *            Mpa mit allen Parametern
     * @param aVariableResolver
     *            Variables-Ersetzer
     * @return Ergebnis-Wert aus Lookup-Tabelle oder null (falls keine
     *         Übereinstimmung)
     * @throws FormulaException
     *             Bei Keinem oder verkehrtem Rückgabewert
     */
    <T> T lookup(Object aBean, List<String> aParameters, List<String> aPropertyNames,
            VariableMapFactory.VariableMap aVariableMap, VariableResolver aVariableResolver)
            throws FormulaException;
}
