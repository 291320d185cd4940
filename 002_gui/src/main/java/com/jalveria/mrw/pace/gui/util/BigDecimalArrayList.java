package com.jalveria.mrw.pace.gui.util;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * List of BigDecimals whose indexOf (and so contains) finds an element by value, ignoring the
 * scale: 1.20 is found as 1.2. A list binding locates the selected element through indexOf, so a
 * bound value of another scale still selects its entry.
 */
public class BigDecimalArrayList extends ArrayList<BigDecimal> {

    private static final long serialVersionUID = 1L;

    public BigDecimalArrayList() {
        super();
    }

    @Override
    public int indexOf(Object o) {
        if (o != null && !(o instanceof BigDecimal)) {
            return -1;
        }
        for (int i = 0; i < size(); i++) {
            if (BigDecimalComboBoxModel.equalsValue(get(i), (BigDecimal) o)) {
                return i;
            }
        }
        return -1;
    }
}
