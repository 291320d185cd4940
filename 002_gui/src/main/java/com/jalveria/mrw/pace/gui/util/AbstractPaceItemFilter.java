package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.popup.NotPaceItemFilter;

public abstract class AbstractPaceItemFilter implements PaceItemFilter {

    /**
     * Returns a new PaceItemFilter that negates this one.
     * 
     * @return a new PaceItemFilter that negates this one
     */
    public PaceItemFilter negate() {
        return new NotPaceItemFilter(this);
    }

    /**
     * Tells whether or not the filter value matches the actual value or in other words returns false as soon as a
     * filter value is not {@code null} AND the filter value does not equals the actual value.
     * 
     * @param filterValue
     *            the value stored in the filter
     * @param actualValue
     *            the value of the item that's filtered
     * @return false if the filter value is not {@code null} and does not equals the actual value, true otherwise
     */
    protected static <T> boolean matches(final T filterValue, final T actualValue) {
        // A null filter value is a wildcard and matches anything, including a null actual value. A
        // non-null filter value never matches a null actual value, because equals decides.
        if ((filterValue == null) || filterValue.equals(actualValue)) {
            return true;
        }
        return false;
    }

}
