package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class that takes a number Boolean value models, an returns true when one or
 * more of them has a value set to true. Otherwise false. Note: A Boolean.FALSE
 * value counts as not set.
 * 
 * 
 */
public class OrAdapter extends AbstractValueModel implements
	PropertyChangeListener, Disposable {
    private static final long serialVersionUID = 1L;
    private boolean isSet;
    private ValueModel[] valueModels = null;
    private boolean inverse = false;

    /**
     * Construct an OR adapter of the provided value models.
     * 
     * @param observables
     *            The value models to check
     * @param inverse
     *            Must the result be inverted
     */
    public OrAdapter(boolean inverse, final ValueModel... observables) {
	super();
	this.inverse = inverse;
	// Cloned, so later changes to the caller's array do not change which models are evaluated.
	this.valueModels = observables.clone();
	for (ValueModel valueModel : observables) {
	    valueModel.addValueChangeListener(this);
	}
	// Computed once here, so getValue is correct before any change event arrives.
	calculateIsSet();
    }

    public OrAdapter(final ValueModel... observables) {
	this(false, observables);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	calculateIsSet();
    }

    /** Recalculate the boolean value */
    private void calculateIsSet() {
	boolean newIsSet = false;
	for (ValueModel valueModel : valueModels) {
	    // A null value counts as false. Any other non-Boolean value throws ClassCastException.
	    if (valueModel.getValue() != null)
		newIsSet |= (Boolean) valueModel.getValue();
	}
	boolean oldValue = isSet;
	isSet = newIsSet;
	// Inversion is applied after the OR. With no models the result is false, or true when inverse
	// is set.
	if (inverse) {
	    isSet = !isSet;
	}
	// oldValue is the stored, already inverted result, so the event compares values of the same
	// kind.
	fireValueChange(oldValue, isSet);
    }

    @Override
    public Object getValue() {
	return isSet;
    }

    @Override
    public void setValue(Object value) {
	// Read-only. The result is always derived from the observed models.
	throw new UnsupportedOperationException(
		"IsEmptyAdapter is a readonly Value Model. Cannot set value to "
			+ value);
    }

    @Override
    public void cleanupAndDisconnect() {
	for (ValueModel valueModel : valueModels) {
	    valueModel.removeValueChangeListener(this);
	}

    }
}
