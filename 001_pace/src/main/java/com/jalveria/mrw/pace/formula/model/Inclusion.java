/*
 * Adjusts range bounds for open or closed ends by adding a fixed offset to each.
 */
package com.jalveria.mrw.pace.formula.model;

public enum Inclusion {

    EXCLUDE_BOTH(1, 0),
    INCLUDE_FROM(0, 0),
    INCLUDE_TO(1, 1),
    INCLUDE_BOTH(0, 1);

    private int fromCorrection;
    private int toCorrection;

    private Inclusion(int fromCorrection, int toCorrection) {
        this.fromCorrection = fromCorrection;
        this.toCorrection = toCorrection;
    }

    /**
     * For example, EXCLUDE_BOTH turns (2, 5) into (3, 5) and INCLUDE_BOTH turns it into (2, 6),
     * while INCLUDE_FROM leaves both bounds unchanged.
     */
    public int correctFrom(int from) {
        return from + fromCorrection;
    }

    public int correctTo(int to) {
        return to + toCorrection;
    }

}
