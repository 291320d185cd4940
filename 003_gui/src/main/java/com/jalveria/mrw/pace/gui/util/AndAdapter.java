package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * ValueModel that combines several boolean ValueModels with "AND". The value is readonly and cannot be set.
 */
public class AndAdapter extends AbstractValueModel implements PropertyChangeListener, Disposable {

    /** for serialization */
    private static final long serialVersionUID = 1L;

    /** ... that combines several boolean values */
    private ValueModel[] valueModels = null;

    /**
     * Holds the combined result with inverse already applied. This is what getValue returns.
     */
    private boolean isSet;

    /** result is boolean value of and negated */
    private boolean inverse = false;

    public AndAdapter(ValueModel... observables) {
        this(false, observables);
    }

    public AndAdapter(boolean inverse, ValueModel... observables) {
        super();
        this.inverse = inverse;
        // The array is copied, so later changes to the caller's array do not change which models
        // are combined.
        valueModels = observables.clone();
        for (ValueModel valueModel : observables) {
            valueModel.addValueChangeListener(this);
        }
        // Runs before any listener can be registered, so the initial value is set without anyone
        // observing it.
        calculateIsSet();
    }

    /**
     * Property change is transformed to a property change with true or false
     */
    public void propertyChange(PropertyChangeEvent event) {
        calculateIsSet();
    }

    private void calculateIsSet() {
        // Starts at true, so an empty model list yields true, or false when inverted. A null value
        // counts as false. A non-Boolean value throws ClassCastException.
        boolean newIsSet = true;
        for (ValueModel valueModel : valueModels) {
            if (valueModel.getValue() != null) {
                newIsSet &= (Boolean) valueModel.getValue();
            } else {
                newIsSet = false;
            }
        }
        boolean oldValue = isSet;
        isSet = newIsSet;

        if (inverse) {
            isSet = !isSet;
        }
        fireValueChange(oldValue, isSet);
    }

    public Object getValue() {
        return isSet;
    }

    /** @param value not used because the value is calculated from the combined models and may not be set */
    public void setValue(Object value) {
        throw new UnsupportedOperationException("IsEmptyAdapter is a readonly Value Model. Cannot set value to " //$NON-NLS-1$
                + value);
    }

    /**
     * Detaches from the combined models. Until this is called they keep a reference to this
     * adapter.
     */
    public void cleanupAndDisconnect() {
        for (ValueModel valueModel : valueModels) {
            valueModel.removeValueChangeListener(this);
        }
    }

}
