/*
 * Shows one of two value models depending on a boolean switch model. When the switch holds
 * Boolean.TRUE, reads and writes go to the manual model. Otherwise reads come from the automatic
 * model and writes are dropped. It listens to all three models and forwards only changes from the
 * model that is currently shown. When the switch flips, it fires a change from the previously
 * shown value to the newly shown one.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ManualAutomaticSwitchModel extends AbstractValueModel implements PropertyChangeListener, Disposable {

	private static final long serialVersionUID = 1L;

	private ValueModel manualAutomaticValueModel;
	private ValueModel manualValueModel;
	private ValueModel automaticValueModel;

	public ManualAutomaticSwitchModel(ValueModel manualValueModel, ValueModel automaticValueModel, ValueModel manualAutomaticValueModel) {
		this.manualValueModel = manualValueModel;
		this.automaticValueModel = automaticValueModel;
		this.manualAutomaticValueModel = manualAutomaticValueModel;
		manualValueModel.addValueChangeListener(this);
		automaticValueModel.addValueChangeListener(this);
		manualAutomaticValueModel.addValueChangeListener(this);
	}

	@Override
	public Object getValue() {
		// A null or FALSE switch counts as automatic mode.
		if (Boolean.TRUE.equals(manualAutomaticValueModel.getValue())) {
			return this.manualValueModel.getValue();
		} else {
			return this.automaticValueModel.getValue();
		}
	}

	@Override
	public void setValue(Object newValue) {
		// In automatic mode the write is ignored, so this model never writes to the automatic
		// model.
		if (Boolean.TRUE.equals(manualAutomaticValueModel.getValue())) {
			manualValueModel.setValue(newValue);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A change from the model that is not shown is not forwarded, since the displayed value
		// did not change.
		if (evt.getSource().equals(manualValueModel) && Boolean.TRUE.equals(manualAutomaticValueModel.getValue())) {
			firePropertyChange(new PropertyChangeEvent(this, "value", evt.getOldValue(), evt.getNewValue()));
		} else if (evt.getSource().equals(automaticValueModel) && !Boolean.TRUE.equals(manualAutomaticValueModel.getValue())) {
			firePropertyChange(new PropertyChangeEvent(this, "value", evt.getOldValue(), evt.getNewValue()));
		} else if (evt.getSource().equals(manualAutomaticValueModel)) {
			if (Boolean.TRUE.equals(manualAutomaticValueModel.getValue())) {
				// Example: switching to manual while automatic holds 5 and manual holds 7 fires
				// old 5, new 7; switching back fires old 7, new 5.
				firePropertyChange(new PropertyChangeEvent(this, "value", automaticValueModel.getValue(), manualValueModel.getValue()));
			} else {
				firePropertyChange(new PropertyChangeEvent(this, "value", manualValueModel.getValue(), automaticValueModel.getValue()));
			}
		}
	}

	@Override
	public void cleanupAndDisconnect() {
		if (automaticValueModel != null) {
			automaticValueModel.removeValueChangeListener(this);
		}
		if (this.manualValueModel != null) {
			manualValueModel.removeValueChangeListener(this);
		}
		if (manualAutomaticValueModel != null) {
			manualAutomaticValueModel.removeValueChangeListener(this);
		}
	}

}
