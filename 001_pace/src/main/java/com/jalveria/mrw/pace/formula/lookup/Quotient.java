package com.jalveria.mrw.pace.formula.lookup;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.error.ExceptionFormulaError;
import com.jalveria.mrw.pace.formula.util.VariableResolver;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * Funktion zur Bildung des Quotienten (zwei Konstanten)
 * 
 */
public class Quotient implements PropertyFunction {

    /**
     * These are fixed at construction. calc ignores the bean, names, map and resolver.
     */
    private BigDecimal dividend;
    private BigDecimal divisor;

    /**
     * Init.
     * 
     * @param dividend
     *            Wert Diviedend
     * @param divisor
     *            Wert Divisor
     */
    public Quotient(BigDecimal dividend, BigDecimal divisor) {
        this.dividend = dividend;
        this.divisor = divisor;
    }

    /**
     * Methode
     * 
     * @param obj
     *            Quell-Objekt (nicht verwendet)
     * @param aPropertyNames
     *            Eigenschaften (nicht verwendet)
     * @param aVariableMap
     *            Mpa mit allen Parametern
     * @param aVariableResolver
     *            Variables-Ersetzer
     * @param mathContext
     *            Math Context
     * @return Quotient
     * @throws FormulaException
     *             Bei fehlendem MathContext
     */
    @Override
    public Object calc(Object obj, List<String> aPropertyNames, VariableMapFactory.VariableMap aVariableMap,
            VariableResolver aVariableResolver, MathContext mathContext) throws FormulaException {

        // A missing context is checked first so it surfaces as FormulaException.
        if (mathContext == null) {
            throw new FormulaException(new ExceptionFormulaError((new NullPointerException("mathContext is required"))));
        }

        // The result is rounded to the context's precision; for example, 1/3 with precision 4
        // gives 0.3333. A zero divisor throws ArithmeticException, which is not wrapped.
        return dividend.divide(divisor, mathContext);
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();

        buffer.append("[").append(dividend).append(";").append(divisor).append("]");

        return buffer.toString();
    }
}
