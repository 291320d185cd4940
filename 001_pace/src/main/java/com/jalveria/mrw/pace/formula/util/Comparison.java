package com.jalveria.mrw.pace.formula.util;

import com.jalveria.util.CompareType;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Object to store information about performed comparison.
 */
public class Comparison {
    /** The name of the validated property. */
    private final String validatedPropertyName;

    /** The actual value of the comparison. */
    private final Object actualValue;

    /** The operator used in the comparison. */
    private final CompareType compareType;

    /** The value to compare. */
    private final Object compareValue;

    /**
     * Instantiates a new comparison.
     *
     * @param validatedPropertyName the validated property name
     * @param actualValue the actual value
     * @param compareType the compare type
     * @param compareValue the compare value
     */
    public Comparison(final String validatedPropertyName,
            final Object actualValue, final CompareType compareType,
            final Object compareValue) {
        // Values are stored as given, with no null check and no copy. The fields are final, but
        // the objects they point to can still change.
        this.validatedPropertyName = validatedPropertyName;
        this.actualValue = actualValue;
        this.compareType = compareType;
        this.compareValue = compareValue;
    }

    /**
     * Gets the actual value.
     *
     * @return the actual value
     */
    public Object getActualValue() {
        return actualValue;
    }

    /**
     * Gets the compare operator.
     *
     * @return the compare operator
     */
    public CompareType getCompareType() {
        return compareType;
    }

    /**
     * Gets the compare value.
     *
     * @return the compare value
     */
    public Object getCompareValue() {
        return compareValue;
    }

    /**
     * Gets the validated property name.
     *
     * @return the validated property name
     */
    public String getValidatedPropertyName() {
        return validatedPropertyName;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // NO_FIELD_NAMES_STYLE prints only the three values, so the validated property name is
        // left out. For example, actual 5 and compare value 10 print as [5,<compareType>,10] after
        // the class name and hash.
        return new ToStringBuilder(this,
                ToStringStyle.NO_FIELD_NAMES_STYLE).append(actualValue)
                .append(compareType).append(compareValue).toString();
    }
}
