package com.jalveria.mrw.pace.gui.util;

import com.jgoodies.binding.value.ValueModel;

/**
 * a property that is used in a condition fires a ValueChange if the condition
 * changes (with or without value change).
 *
 * By implementing this method we get a {@link ValueModel} that we can observe
 * with a {@link ValueChangeListener} also when the condition of a property
 * changes but not necessarily the value.
 *
 */
public interface PropertyUsedConditionModelProvider {

    /**
     * returns the model for observing changes regarding the
     * {@link BeanConditions} of a property, but not necessarily to that
     * property's value.
     *
     * Usually {@link PropertyUsedConditionChangeListener} is used.
     *
     * @param propertyName
     * @return
     */
    ValueModel getPropertyUsedConditionModel(String propertyName);

}
