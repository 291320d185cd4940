/*
 * Works out a linearly interpolated value on the straight line through the points (x1, y1) and
 * (x2, y2), with x taken from a BigDecimal property read from a source object. The constructor
 * fixes the four points and calc does the work. calc first checks its arguments, then optionally
 * resolves variables in the property name, then reads the property through the BeanUtils
 * nested-property syntax. Each bean-access failure or wrong value is wrapped in a
 * FormulaException.
 */
package com.jalveria.mrw.pace.formula.lookup;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.error.ExceptionFormulaError;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.util.VariableResolver;
import com.jalveria.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Utility Methode zur linearen Interpolation
 * 
 */
public class Interpolation implements PropertyFunction {

    /**
     * The two points that define the line, kept for the life of the object and returned unchanged
     * by the getters.
     */
    private BigDecimal x1;
    private BigDecimal x2;
    private BigDecimal y1;
    private BigDecimal y2;

    /**
     * Init.
     * 
     * @param x1
     *            Wert 1.Bezugspunkt
     * @param x2
     *            Wert 2.Bezugspunkt
     * @param y1
     *            Wert 1.Bezugspunkt
     * @param y2
     *            Wert 2.Bezugspunkt
     */
    public Interpolation(BigDecimal x1, BigDecimal x2, BigDecimal y1, BigDecimal y2) {
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
    }

    /**
     * Methode
     * 
     * @param obj
     *            Quell-Objekt
     * @param aPropertyNames
     *            Eigenschaft des Werts fuer Interpolation
     * @param aVariableMap
     *            Mpa mit allen Parametern
     * @param aVariableResolver
     *            Variables-Ersetzer
     * @param mathContext
     *            Math Context
     * @return Interpolierter Wert
     * @throws FormulaException
     *             Bei keinem oder verkehrtem Rückgabewert
     */
    @Override
    public BigDecimal calc(Object obj, List<String> aPropertyNames, VariableMapFactory.VariableMap aVariableMap,
            VariableResolver aVariableResolver, MathContext mathContext) throws FormulaException {

        if (obj == null) {
            throw new FormulaException(new ExceptionFormulaError(new NullPointerException("obj is required")));
        }
        // Exactly one property name is accepted, because that single property supplies the x
        // value; an empty list or two names are rejected just like null.
        if ((aPropertyNames == null) || aPropertyNames.size() != 1) {
            throw new FormulaException(new ExceptionFormulaError( new NullPointerException("propertyNames[0] is required")));
        }
        if (mathContext == null) {
            throw new FormulaException(new ExceptionFormulaError( new NullPointerException("mathContext is required")));
        }

        String propertyName = aPropertyNames.get(0);
        // The variable resolver runs only when both the resolver and the map are given; otherwise
        // the name is used literally.
        if ((aVariableResolver != null) && (aVariableMap != null)) {
            propertyName = aVariableResolver.resolveVariables(propertyName, obj, aVariableMap);
        }

        try {
            Object value = PropertyUtils.getNestedProperty(obj, propertyName);

            if (value == null) {
                throw new FormulaException(new NullValueFormulaError(this, obj, propertyName));
            }

            if (!(value instanceof BigDecimal)) {
                throw new FormulaException(new TypeCastFormulaError(this, value,
                        BigDecimal.class));
            }

            // A flat line gives y1 for every x, so the division is skipped. This check runs only
            // after the property has been read and type-checked, so a missing or non-BigDecimal
            // value still fails. BigDecimal.equals also compares scale, so 1.0 and 1.00 fall
            // through to the formula, which still yields y1.
            if (y1.equals(y2)) {
                return y1;
            }

            // y = (y2-y1)/(x2-x1)*(x-x1)+y1. With x1=0, x2=10, y1=100, y2=200 and x=5, this is
            // 100/10=10, then 10*5=50, then 50+100=150. The result is not clamped, so x=20 gives
            // 300. Only the division is rounded by mathContext. If x1 equals x2 and y1 differs,
            // BigDecimal.divide throws ArithmeticException.
            return y2.subtract(y1).divide(x2.subtract(x1), mathContext).multiply(
                    ((BigDecimal) value).subtract(x1)).add(y1);
        } catch (NestedNullException e) {

            // A null link inside a nested path such as "a.b" is reported like a null final value.
            throw new FormulaException(new NullValueFormulaError(this, obj, propertyName));

        } catch (IllegalAccessException e) {
            Log.error(this, e, "Illegal access to property " + propertyName);
            throw new FormulaException(new ExceptionFormulaError(e));

        } catch (InvocationTargetException e) {
            Log.error(this, e, "Invocation target to property " + propertyName);
            throw new FormulaException(new ExceptionFormulaError(e));

        } catch (NoSuchMethodException e) {
            Log.error(this, e, "No such method property " + propertyName);
            throw new FormulaException(new ExceptionFormulaError(e));
        }
    }

    /**
     * Bezugspunkt 1 auf X-Achse
     * 
     * @return Wert
     */
    public BigDecimal getX1() {
        return x1;
    }

    /**
     * Bezugspunkt 2 auf X-Achse
     * 
     * @return Wert
     */
    public BigDecimal getX2() {
        return x2;
    }

    /**
     * Bezugspunkt 1 auf Y-Achse
     * 
     * @return Wert
     */
    public BigDecimal getY1() {
        return y1;
    }

    /**
     * Bezugspunkt 2 auf Y-Achse
     * 
     * @return Wert
     */
    public BigDecimal getY2() {
        return y2;
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();

        // The output shows x range, then y range, for example "[0;10][100;200]".
        buffer.append("[").append(x1).append(";").append(x2).append("]");
        buffer.append("[").append(y1).append(";").append(y2).append("]");

        return buffer.toString();
    }
}
