package com.jalveria.mrw.pace.formula.lookup;

import com.jalveria.util.CompareType;

import java.util.Date;

/**
 * Gruppen-Wert für einen Datums-Parameter
 * 
 */
public class DateValueGroup extends ParamValueGroup {

    /**
     * Gruppen-Wert für einen Date, der nur auf gleich überprüft wird
     * 
     * @param value
     *            Wert
     */
    public DateValueGroup(Date value) {
        // This goes through the equality constructor, so only a Date equal to value matches.
        super(value);
    }

    /**
     * Gruppen-Wert für einen Date, der nur einseitig überprüft wird
     * 
     * @param compareType1
     *            Vergleichsart
     * @param value1
     *            Wert
     */
    public DateValueGroup(CompareType compareType1, Date value1) {
        super(compareType1, value1);
    }

    /**
     * Gruppen-Wert für einen Date, der nur zweiseitig überprüft wird
     * 
     * @param compareType1
     *            Vergleichsart
     * @param value1
     *            Wert
     * @param compareType2
     *            Vergleichsart
     * @param value2
     *            Wert
     */
    public DateValueGroup(CompareType compareType1, Date value1, CompareType compareType2,
            Date value2) {
        // Both bounds must hold, and the second is only compared when the first passes. For
        // example, GE one date and LT another gives a half-open period.
        super(compareType1, value1, compareType2, value2);
    }
}
