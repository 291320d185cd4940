/*
 * Combines several validation children under one message type. It asks each child for its
 * comparisons and collects them into one list. Its outcome depends on whether any child failed
 * with a FormulaException.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.CombinedValidationFormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.util.Comparison;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CombinedValidationFormulaModel extends AbstractFormulaModelTreeNode implements ValidationFormulaModel {

    private final ValidationMessageType messageType;

    public CombinedValidationFormulaModel(ValidationMessageType messageType) {
        this.messageType = messageType;
    }

    @Override
    public Object calculate(SuperValueModel valueModel) throws FormulaException {
        calculateCompares(valueModel);
        // calculate returns true only when calculateCompares returns normally; every other outcome
        // reaches the caller as a FormulaException.
        return true;
    }

    @Override
    public void setChildren(List<FormulaModel> children) {
        // An empty child list is rejected with an index exception rather than an
        // IllegalArgumentException, so callers catching the latter will not see it.
        if (children.size() < 1) {
            throw new ArrayIndexOutOfBoundsException("CombinedValidationFormula must have at least 1 child, not " + children.size());
        }
        super.setChildren(children);
    }

    @Override
    public Collection<Comparison> calculateCompares(SuperValueModel valueModel) throws FormulaException {
        boolean oneOfTheChildrenHasErrors = false;
        Collection<Comparison> comparisons = new ArrayList<Comparison>();
        // Each child is cast to ValidationFormulaModel here, so a child of another kind fails with
        // ClassCastException at calculation time, not when the children are set.
        for (FormulaModel child : getChildren()) {
            try {
                comparisons.addAll(((ValidationFormulaModel) child).calculateCompares(valueModel));
            } catch (FormulaException e) {
                // A child's FormulaException only sets the flag. That child adds no comparisons,
                // and the later children are still evaluated.
                oneOfTheChildrenHasErrors = true;
            }
        }

        if (oneOfTheChildrenHasErrors) {
            return comparisons;
        }

        throw new FormulaException(new CombinedValidationFormulaError(this, comparisons, messageType));
    }

    @Override
    public String getValidatedPropertyName(SuperValueModel superValueModel) {
        // This node names no single property and returns null, unlike CompareFormulaModel, which
        // returns an empty string when it cannot name one.
        return null;
    }

    public ValidationMessageType getMessageType() {
        return messageType;
    }

}
