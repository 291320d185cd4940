/*
 * Combo box model for BigDecimal items that treats numerically equal values as the same item
 * regardless of scale. Selection and index lookup both go through equalsValue. A selected value is
 * swapped for the model's own matching element so the list highlights it.
 */
package com.jalveria.mrw.pace.gui.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import org.apache.commons.lang.ObjectUtils;

public class BigDecimalComboBoxModel extends DefaultComboBoxModel<BigDecimal> {

    /** for serialisation */
    private static final long serialVersionUID = 1L;

    public BigDecimalComboBoxModel() {
        super();

    }

    /**
     * @param items
     */
    public BigDecimalComboBoxModel(BigDecimal items[]) {
        super(items);
    }

    /**
     * @param v
     */
    public BigDecimalComboBoxModel(Vector<BigDecimal> v) {
        super(v);
    }

    @Override
    public void setSelectedItem(Object anObject) {
        Object selectedObject = getSelectedItem();
        // An unchanged numeric value (e.g. 1.20 while 1.2 is selected) fires no change; otherwise
        // the model's own equal element is selected.
        if (!equalsValue((BigDecimal) selectedObject, (BigDecimal) anObject)) {
            super.setSelectedItem(findBigDecimalWithSameValue((BigDecimal) anObject));
        }
    }

    public BigDecimal findBigDecimalWithSameValue(BigDecimal object) {
        if (object == null) {
            return null;
        }
        int size = getSize();
        BigDecimal value;
        for (int idx = 0; idx < size; idx++) {
            value = getElementAt(idx);

            if (equalsValue(value, object)) {
                return value;
            }
        }
        // No equal element: the argument itself is returned so a value absent from the list can
        // still be selected.
        return object;
    }

    /**
     * @see javax.swing.DefaultComboBoxModel#getIndexOf(java.lang.Object)
     */
    @Override
    public int getIndexOf(Object object) {
        // Non-BigDecimal objects never match; null is searched and matches only a null element.
        if ((object != null) && !(object instanceof BigDecimal)) {
            return -1;
        }

        int size = getSize();
        BigDecimal value;
        for (int idx = 0; idx < size; idx++) {
            value = getElementAt(idx);

            if (equalsValue(value, (BigDecimal) object)) {
                return idx;
            }
        }
        return -1;
    }

    /**
     * compares two bigdecimals. Two different instances could be equal when having the same value
     * 
     * @param bd1
     * @param bd2
     * @return
     */
    public final static boolean equalsValue(BigDecimal bd1, BigDecimal bd2) {
        // Covers both values null, and equal values with identical scale.
        if (ObjectUtils.equals(bd1, bd2)) {
            return true;
        }
        if ((bd1 == null) || (bd2 == null)) {
            return false;
        }

        // need to compare with same scale value. Else 1.2 won't equal to 1.20
        int scale = Math.max(bd1.scale(), bd2.scale());
        // Raising the scale only appends zeros, so HALF_EVEN never actually rounds: 5 and 5.000
        // both become 5.000 at scale 3.
        return bd1.setScale(scale, RoundingMode.HALF_EVEN).equals(bd2.setScale(scale, RoundingMode.HALF_EVEN));
    }

}
