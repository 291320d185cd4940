package com.jalveria.mrw.pace.formula.lookup;

import com.jalveria.util.CompareType;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Gruppen-Wert für einen BigDecimal-Parameter bei dem der Wert zunächst gerundet wird.
 * 
 */
public class ScaleBigDecimalParamValueGroup extends ParamValueGroup {
	/**
	 * Scale and rounding apply only to the tested value. The bounds value1 and value2 are compared
	 * as given.
	 */
	private int newScale;
	private RoundingMode roudingMode;
	
    /**
     * Gruppen-Wert für einen BigDecimal-Parameter, der nur einseitig überprüft wird
     * 
     * @param aCompareType1
     *            Vergleichsart
     * @param aValue1
     *            Wert
     * @param newScale
     *            Rundungsanzahl Nachkommastellen     
     * @param newRoudingMode
     *            Rundungsverfahren     
     */
    public ScaleBigDecimalParamValueGroup(CompareType aCompareType1, BigDecimal aValue1,
    		int newScale, RoundingMode newRoudingMode) {
    	super(aCompareType1, aValue1);
    	this.newScale=newScale;
    	this.roudingMode=newRoudingMode;
    }

    /**
     * Gruppen-Wert für einen BigDecimal-Parameter, der nur zweiseitig überprüft wird
     * 
     * @param aCompareType1
     *            Vergleichsart
     * @param aValue1
     *            Wert
     * @param aCompareType2
     *            Vergleichsart
     * @param aValue2
     *            Wert
     * @param newScale
     *            Rundungsanzahl Nachkommastellen     
     * @param newRoudingMode
     *            Rundungsverfahren     
     */
    public ScaleBigDecimalParamValueGroup(CompareType aCompareType1, BigDecimal aValue1, 
    		CompareType aCompareType2, BigDecimal aValue2,
    		int newScale, RoundingMode newRoudingMode) {
    	super(aCompareType1, aValue1, aCompareType2, aValue2);
    	this.newScale=newScale;
    	this.roudingMode=newRoudingMode;
    }

    public int getScale() {
        return newScale;
    }

    public RoundingMode getRoundingMode() {
        return roudingMode;
    }

    /**
     * Methode
     * 
     * @param aValue
     *            zu Überprüfe Wert
     * @return true, wenn der Wert im Wertebereich liegt. false, wenn der Wert
     *         ausserhalb liegt.
     */
    @Override
    @SuppressWarnings("unchecked")
    public boolean isValid(Comparable aValue) {

        if (getIsDefaultGroup()) {
            return true;
        }

        boolean result;

        if (aValue != null) {
        	// ermittle den gerundeten Wert und prüfe auf diesem ob er im Wertebereich liegt
        	aValue = ((BigDecimal)aValue).setScale(newScale,roudingMode);
            result = (aValue != null) ? getCompareType1().compare(aValue, getValue1()) : false;
        } else {
            result = false;
        }
        if (result && getCompareType2() != null) {
            // The second bound is also compared against the rounded value.
            result = getCompareType2().compare(aValue, getValue2());
        }

        return result;
    }

}
