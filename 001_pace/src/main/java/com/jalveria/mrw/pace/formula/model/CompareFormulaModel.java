/*
 * Evaluates its children in order and compares the first value against the second with the
 * configured CompareType. With no message type it returns the boolean result. With a message type
 * it acts as a validation and throws on a false comparison. A null child value stops evaluation
 * with a NullValueFormulaError unless nulls are allowed. calculateCompares reuses the same
 * evaluation and packs the property name, both operands and the operator into a Comparison.
 * getValidatedPropertyName looks through one math node to find the property being checked.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationFormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.util.Comparison;
import com.jalveria.util.CompareType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class CompareFormulaModel extends AbstractFormulaModelTreeNode implements ValidationFormulaModel {

    protected CompareType compareType;
    protected ValidationMessageType messageType;
    /**
     * This is true exactly when a message type was given, and it decides whether a false
     * comparison throws or is returned.
     */
    protected boolean usedAsValidation;
    protected boolean allowNulls;

    public CompareFormulaModel() {
        this(CompareType.EQ);
    }

    public CompareFormulaModel(CompareType compareType) {
        this(compareType, null);
    }

    public CompareFormulaModel(CompareType compareType, ValidationMessageType messageType) {
        // A validation, which has a non-null message type, allows nulls by default; a plain
        // comparison rejects them.
        this(compareType, messageType, messageType != null);
    }

    public CompareFormulaModel(CompareType compareType, ValidationMessageType messageType, boolean allowNulls) {
        this.compareType = compareType;
        this.messageType = messageType;
        this.usedAsValidation = messageType != null;
        this.allowNulls = allowNulls;
    }

    @Override
    public Object calculate(SuperValueModel valueModel) throws FormulaException {
        return compare(valueModel, new ArrayList<Object>(getChildren().size()));
    }

    public boolean compare(SuperValueModel valueModel, List<Object> valuesDestination) throws FormulaException {
        Object value;

        for (FormulaModel child : getChildren()) {
            value = child.calculate(valueModel);
            // Each value is checked right after its child runs, so a null from the first child
            // throws before later children are evaluated; values gathered so far remain in
            // valuesDestination.
            if (!allowNulls && value == null) {
                throw new FormulaException(new NullValueFormulaError(this, valueModel, child));
            }
            valuesDestination.add(value);
        }

        // Only the first two collected values take part. With children evaluating to [a, b, c], c
        // is evaluated and null-checked but never compared.
        boolean compare = compare(valuesDestination);
        // A failed validation throws instead of returning false, so a validation returns only
        // true.
        if (usedAsValidation && !compare) {
            throw new FormulaException(new ValidationFormulaError(this, getComparison(valuesDestination, valueModel), messageType));
        } else {
            return compare;
        }
    }

    protected <T> boolean compare(List<?> children) {
        // Because of the unchecked casts, a first value that is not Comparable fails with
        // ClassCastException. With a single child the second operand is null.
        Comparable<? super T> value1 = (Comparable<? super T>) children.get(0);
        T value2 = null;
        if (children.size() > 1) {
            value2 = (T) children.get(1);
        }

        return compareType.compare(value1, value2);
    }

    public CompareType getCompareType() {
        return compareType;
    }

    @Override
    public Collection<Comparison> calculateCompares(SuperValueModel valueModel) throws
            FormulaException {
        List<Object> values = new ArrayList<Object>(getChildren().size());
        compare(valueModel, values);
        // When the node is not a validation, a false comparison still yields its Comparison,
        // because compare throws only for validations.
        return Collections.singleton(getComparison(values, valueModel));
    }

    private Comparison getComparison(List<?> values, SuperValueModel valueModel) {
        return new Comparison(
                getValidatedPropertyName(valueModel),
                values.get(0),
                compareType,
                (values.size() > 1 ? values.get(1) : null)
        );
    }

    /**
     * Always adds the sources, regardless of the given force flag.
     */
    @Override
    protected void addSourcesToSuperValueModel(SuperValueModel superValueModel, boolean force) {
        super.addSourcesToSuperValueModel(superValueModel, true);
    }

    @Override
    public String getValidatedPropertyName(SuperValueModel superValueModel) {
        // Only one level is unwrapped. A math node directly around a property uses that property,
        // but a deeper nesting falls through to the empty-string case.
        FormulaModel firstChild = getChildren().get(0);
        if (firstChild instanceof AbstractMathFormulaModel) {
            firstChild = firstChild.getChildren().get(0);
        }

        if ((firstChild instanceof PropertyFormulaModel) || (firstChild instanceof ListSizeFormulaModel)) {
            Set<String> sourcePropertyNames = superValueModel.getSourcePropertyNames(firstChild, false);

            // Takes whichever name the set's iterator yields first. An empty set throws
            // NoSuchElementException here.
            return sourcePropertyNames.iterator().next();

        } else {
            return "";
        }
    }

    public ValidationMessageType getMessageType() {
        return messageType;
    }

    public boolean isAllowNulls() {
        return allowNulls;
    }

}
