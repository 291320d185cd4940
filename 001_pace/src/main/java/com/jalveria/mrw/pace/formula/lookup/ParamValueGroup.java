package com.jalveria.mrw.pace.formula.lookup;

import com.jalveria.util.CompareType;

/**
 * Gibt einen Wertebereich innerhalb einer Dimension einer Lookup-Tabelle an
 * 
 */
public class ParamValueGroup {

    /**
     * A non-default group needs compareType1. compareType2 and value2 are an optional second
     * bound.
     */
    private CompareType compareType1 = null;
    private Comparable<?> value1 = null;
    private CompareType compareType2 = null;
    private Comparable<?> value2 = null;
    private Boolean isDefaultGroup = Boolean.FALSE;

    /**
     * Simpler Gruppen-Wert, der nur auf gleich überprüft wird
     * 
     * @param aValue
     *            Wert
     */
    public ParamValueGroup(Comparable<?> aValue) {
        isDefaultGroup = Boolean.FALSE;
        compareType1 = CompareType.EQ;
        value1 = aValue;
    }

    /**
     * Gruppen-Wert, der nur einseitig überprüft wird
     * 
     * @param aCompareType1
     *            Vergleichsart
     * @param aValue1
     *            Wert
     */
    public ParamValueGroup(CompareType aCompareType1, Comparable<?> aValue1) {
        isDefaultGroup = Boolean.FALSE;
        compareType1 = aCompareType1;
        value1 = aValue1;
    }

    /**
     * Init.
     * 
     * @param aCompareType1
     *            Vergleichsart1
     * @param aValue1
     *            Wert1
     * @param aCompareType2
     *            Vergleichsart2
     * @param aValue2
     *            Wert2 (!= Wert1)
     */
    public ParamValueGroup(CompareType aCompareType1, Comparable<?> aValue1,
            CompareType aCompareType2, Comparable<?> aValue2) {
        isDefaultGroup = Boolean.FALSE;
        compareType1 = aCompareType1;
        value1 = aValue1;
        compareType2 = aCompareType2;
        value2 = aValue2;
    }

    /**
     * "Default"-Gruppe
     */
    public ParamValueGroup() {
        // A default group has no compare types or values. isValid accepts everything, including
        // null, and toString never touches compareType1.
        isDefaultGroup = Boolean.TRUE;
    }

    /**
     * Vergleichsart 1
     * 
     * @return Vergleichsart
     */
    public CompareType getCompareType1() {
        return compareType1;
    }

    /**
     * Wert 1
     * 
     * @return Wert
     */
    public Comparable<?> getValue1() {
        return value1;
    }

    /**
     * Vergleichsart 2
     * 
     * @return Vergleichsart
     */
    public CompareType getCompareType2() {
        return compareType2;
    }

    /**
     * Wert 2
     * 
     * @return Wert
     */
    public Comparable<?> getValue2() {
        return value2;
    }

    /**
     * Methode
     * 
     * @param aValue
     *            zu Überprüfe Wert
     * @return true, wenn der Wert im Wertebereich liegt. false, wenn der Wert
     *         ausserhalb liegt.
     */
    @SuppressWarnings("unchecked")
    public boolean isValid(Comparable aValue) {

        if (isDefaultGroup) {
            return true;
        }

        boolean result;

        // Null never matches a non-default group.
        if (aValue != null) {
            result = compareType1.compare(aValue, value1);
        } else {
            result = false;
        }
        // The bounds are combined with AND. Example: GE 10 together with LT 20 accepts 10 and 19.9
        // and rejects 20.
        if (result && compareType2 != null) {
            result = compareType2.compare(aValue, value2);
        }

        return result;
    }

    /**
     * @return definiert, ob prüfung auf Gültigkeit statt findet oder nicht.
     *         false, wenn Prüfung statfindet. True, wenn keine Prüfung
     *         stattfindet.
     */
    public Boolean getIsDefaultGroup() {

        return isDefaultGroup;
    }

    @Override
    public String toString() {

        StringBuffer s = new StringBuffer();
        s.append("(");
        if (isDefaultGroup) {
            s.append(" no check");
        } else {
            s.append(compareType1.getOperator());
            s.append(value1);
            if (compareType2 != null) {
                s.append(" && ");
                s.append(compareType2.getOperator());
                s.append(value2);
            }
        }
        s.append(")");

        return s.toString();
    }

}
