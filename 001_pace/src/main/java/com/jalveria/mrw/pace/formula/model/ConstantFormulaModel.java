/*
 * Wraps a fixed value that calculate returns on every call. It registers nothing with the
 * SuperValueModel and reports zero sources.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

public class ConstantFormulaModel extends AbstractFormulaModelTreeLeaf {

    private final Object constant;

    public ConstantFormulaModel(Object constant) {
        this.constant = constant;
    }

    /**
     * A constant does not need a source as its value cannot change
     */
    @Override
    public Object calculate(SuperValueModel valueModel) throws FormulaException {
        // The same object is returned each time, so if the constant is mutable, a change made
        // through one caller is seen by every formula using it.
        return constant;
    }

    @Override
    protected void addSourcesToSuperValueModel(SuperValueModel superValueModel, boolean recreate) {
    }

    @Override
    protected int getNrOfSourcesGuess() {
        return 0;
    }

    @Override
    public String toString() {
        return "ConstantFormulaModel(" + getBeanName() + ":" + constant + ")";
    }

    public Object getConstant() {
        return constant;
    }

}
