/*
 * Tests a single value for emptiness. With EQ the result is true for null or for a string that is
 * blank after trimming; with NEQ the result is reversed. Nulls are always allowed, so they reach
 * this test instead of raising a null error.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.util.CompareType;

import java.util.List;

public class CompareToNullFormulaModel extends CompareFormulaModel {

    public CompareToNullFormulaModel() {
        this(CompareType.EQ);
    }

    public CompareToNullFormulaModel(CompareType compareType) {
        super(compareType, null, true);
        // This check runs after the superclass has stored the operator, and rejects any operator
        // other than EQ or NEQ.
        if (!compareType.equals(CompareType.EQ) && !compareType.equals(CompareType.NEQ)) {
            throw new IllegalArgumentException("Can only compare with null using EQ or NEQ, not " + compareType);
        }
    }

    public CompareToNullFormulaModel(CompareType compareType, ValidationMessageType messageType) {
        super(compareType, messageType, true);
    }

    @Override
    protected <T> boolean compare(List<?> children) {
        Object value = children.get(0);
        boolean compare;
        // For example, "  " under EQ trims to "" and gives true, while 0 is neither a String nor
        // null, so EQ gives false. Any operator other than EQ takes the NEQ branch.
        if (getCompareType().equals(CompareType.EQ)) {
            compare = (value instanceof String ? ((String) value).trim().equals("") : value == null);
        } else {
            compare = (value instanceof String ? !((String) value).trim().equals("") : value != null);
        }
        return compare;

    }

}
