package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class that takes a Boolean value model, and inverts the value.
 * 
 * 
 */
public class NotAdapter extends AbstractValueModel implements
	PropertyChangeListener, Disposable {
    private static final long serialVersionUID = 1L;
    private ValueModel valueModel = null;

    /**
     * Construct a Not adapter of the provided value model.
     * 
     * @param valueModel
     *            The value model to invert
     */
    public NotAdapter(ValueModel valueModel) {
	super();
	this.valueModel = valueModel;
	valueModel.addValueChangeListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	// Old and new values are both inverted, so the event matches what getValue returns.
	fireValueChange(invertValue(evt.getOldValue()),
		invertValue(evt.getNewValue()));
    }

    /**
     * Anything that is not a Boolean, null included, becomes null, so null passes through reads
     * and writes unchanged.
     */
    private static final Boolean invertValue(Object value) {
	if (value instanceof Boolean) {
	    return !((Boolean) value);
	} else {
	    return null;
	}
    }

    @Override
    public Object getValue() {
	return invertValue(valueModel.getValue());
    }

    @Override
    public void setValue(Object value) {
	// Stores the inverse. Setting TRUE writes FALSE into the wrapped model.
	valueModel.setValue(invertValue(value));
    }

    @Override
    public void cleanupAndDisconnect() {
	valueModel.removeValueChangeListener(this);
    }
}
