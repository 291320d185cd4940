/*
 * Runs a validation only when a condition holds. The first child must evaluate to a non-null
 * Boolean. When it is true, the second child, a validation model, supplies the comparisons. A
 * false condition yields an empty set, so nothing is validated and nothing throws.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.util.Comparison;

import java.util.Collection;
import java.util.Collections;

public class ConditionalValidationFormulaModel extends AbstractFormulaModelTreeNode implements ValidationFormulaModel {

    @Override
    public Object calculate(SuperValueModel valueModel) throws FormulaException {
        // Failures surface as a FormulaException from calculateCompares, so a normal return always
        // means true.
        calculateCompares(valueModel);
        return true;
    }

    private boolean isConditionOk(SuperValueModel valueModel) throws FormulaException {
        Object conditionValue = getChildren().get(0).calculate(valueModel);
        // A null or non-Boolean condition is a formula error; it is not treated as false.
        if (conditionValue == null) {
            throw new FormulaException(new NullValueFormulaError(this, valueModel, getChildren().get(0)));
        }

        if (!(conditionValue instanceof Boolean)) {
            throw new FormulaException(new TypeCastFormulaError(this, conditionValue, Boolean.class));
        }

        return (Boolean) conditionValue;

    }

    @Override
    public Collection<Comparison> calculateCompares(SuperValueModel valueModel) throws FormulaException {
        if (!isConditionOk(valueModel)) {
            return Collections.emptySet();
        }

        return ((ValidationFormulaModel) getChildren().get(1)).calculateCompares(valueModel);
    }

    @Override
    public String getValidatedPropertyName(SuperValueModel superValueModel) {
        // This delegates to the second child without evaluating the condition, so the property
        // name is reported even when the validation would be skipped.
        return ((ValidationFormulaModel) getChildren().get(1)).getValidatedPropertyName(superValueModel);
    }

}
