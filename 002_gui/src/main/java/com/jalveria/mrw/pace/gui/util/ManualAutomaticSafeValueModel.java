/*
 * Wraps a value model so that writes pass through only while a second, boolean switch model holds
 * Boolean.TRUE, and reads always go straight to the wrapped model. It listens to both models and
 * re-fires their changes as its own "value" events, so bound components refresh when either the
 * value or the switch changes. cleanupAndDisconnect removes the listener from both.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.Log;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ManualAutomaticSafeValueModel extends AbstractValueModel implements PropertyChangeListener, Disposable {

	private static final long serialVersionUID = 1L;

	private ValueModel manualAutomaticValueModel;
	private ValueModel valueModel;

	public ManualAutomaticSafeValueModel(ValueModel valueModel, ValueModel manualAutomaticValueModel) {
		this.valueModel = valueModel;
		this.manualAutomaticValueModel = manualAutomaticValueModel;
		valueModel.addValueChangeListener(this);
		manualAutomaticValueModel.addValueChangeListener(this);
	}

	@Override
	public Object getValue() {
		return valueModel.getValue();
	}

	@Override
	public void setValue(Object newValue) {
		Log.debug(this, "setting value " + valueModel.getValue() + " to " + newValue + " ? " + manualAutomaticValueModel.getValue());
		// Any switch value other than Boolean.TRUE, including null, makes the write be dropped
		// without notice.
		if (Boolean.TRUE.equals(manualAutomaticValueModel.getValue())) {
			valueModel.setValue(newValue);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The event source tells which of the two models changed.
		if (evt.getSource().equals(valueModel)) {
			firePropertyChange(new PropertyChangeEvent(this, "value", evt.getOldValue(), evt.getNewValue()));
		} else {
			// A switch change leaves the value itself unchanged, so the current value is passed as
			// both old and new.
			firePropertyChange(new PropertyChangeEvent(this, "value", valueModel.getValue(), valueModel.getValue()));
		}
	}

	@Override
	public void cleanupAndDisconnect() {
		if (valueModel != null) {
			valueModel.removeValueChangeListener(this);
		}
		if (manualAutomaticValueModel != null) {
			manualAutomaticValueModel.removeValueChangeListener(this);
		}
	}

}
