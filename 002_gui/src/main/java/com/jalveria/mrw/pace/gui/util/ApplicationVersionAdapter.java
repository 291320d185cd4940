package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.Log;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ApplicationVersionAdapter extends AbstractValueModel implements PropertyChangeListener, Disposable {

    private static final long serialVersionUID = 1L;

    // The wrapped valueModel
    private ValueModel applicationVersionModel = null;
    // And the adapted value
    private String value = null;

    public ApplicationVersionAdapter(final ValueModel applicationVersionModel) {
        this.applicationVersionModel = applicationVersionModel;
        // Add ourselves as a listener so that we can track changes of the wrapped applicationVersionModel
        applicationVersionModel.addValueChangeListener(this);

        // Run after registering as a listener, so no change of the wrapped model is missed between
        // reading and listening.
        this.resetValue();
    }

    /**
     * Not supported.
     */
    public void setValue(final Object newValue) {
        // Read-only view; the value only follows the wrapped model.
        throw new UnsupportedOperationException("setValue not supported");
    }

    /**
     * This triggers the reset of the value based on the current value of the wrapped applicationVersionModel.
     */
    private void resetValue() {
        // Get the current value
        final Object currentValue = this.applicationVersionModel.getValue();
        // Backup the old value first...
        final String oldValue = this.value;
        // And reset
        Log.debug(this, "Current app version is " + currentValue);
        if (currentValue instanceof String) {
            // the returned value is the part of the version before the delimiter #, or null when the value is not a
            // String
            this.value = ((String) currentValue).split("#")[0];
        } else {
            this.value = null;
        }
        // Send event...
        this.fireValueChange(oldValue, this.value);
    }

    // AbstractValueModel implementation *************************************************************

    public Object getValue() {
        return this.value;
    }

    public void cleanupAndDisconnect() {
        if (this.applicationVersionModel != null) {
            // After this, the adapted value is frozen at its last state.
            this.applicationVersionModel.removeValueChangeListener(this);
        }

    }

    // Implementation of PropertyChangeListener *****************************************************

    /**
     * Listens for changes of the wrapped applicationVersionModel.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
        // Any property change event from the wrapped model triggers a recompute, whatever its
        // property name.
        this.resetValue();
    }
}
