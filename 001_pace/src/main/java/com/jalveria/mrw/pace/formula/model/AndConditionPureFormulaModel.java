package com.jalveria.mrw.pace.formula.model;

/** Same as And condition but here nullvalues return null instead of false
 *
 */
public class AndConditionPureFormulaModel
        extends AndConditionFormulaModel {

    /**
     * With nullIsFalse false, a null or failing child makes the whole result null.
     */
    public AndConditionPureFormulaModel() {
        super(false);
    }

}
