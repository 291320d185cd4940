package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This value model manages a list of String value models and returns the
 * concatenated sum as it's value. If any change occurs in one of the underlaying value models
 * a property change event for the concatenated value model is fired.
 * <br>
 * </p>
 * 
 *
 */
public class ConcatenateStringsValueModel
extends AbstractValueModel
implements PropertyChangeListener, Disposable {

    private List<ValueModel> valueModels;
    private String[] delimiters;

    private String value;

    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     * 
     * @param delimiters The delimiters to be used for each concatenation
     * @param valueModels The value models in the array ordered according the desired name concatenation
     */
    public ConcatenateStringsValueModel(final String[] delimiters, final ArrayList<ValueModel> valueModels) {
        super();

        this.valueModels = valueModels;
        this.delimiters = delimiters;

        // delimiters[k] precedes value k, and one more delimiter follows the last value when the
        // array is longer. Further delimiters are unused, and null values count as empty. Example:
        // {"", ", ", "!"} with "a" and "b" gives "a, b!".
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        for (final ValueModel valueModel : valueModels) {
            // Registered on every model. cleanupAndDisconnect() removes the listener again.
            valueModel.addValueChangeListener(this);
            sb.append(i < delimiters.length ? delimiters[i++] : "");    // $NON-NLS$
            sb.append(valueModel.getValue() == null ? "" : valueModel.getValue().toString());
        }

        if (delimiters.length > i) {
            sb.append(delimiters[i]);
        }

        this.value = sb.toString();
    }

    /*
     * (non-Javadoc)
     * @see com.jgoodies.binding.value.Value#getValue()
     */
    @Override
    public String getValue() {
        return this.value;
    }

    public void setValue(final Object object) {
        // Stores the string without firing a change or touching the source models. The next change
        // in any source model overwrites it.
        this.value = (String) object;
    }

    /* (non-Javadoc)
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(final PropertyChangeEvent evt) {

        final String oldValue = this.value;

        // Rebuilt with the same layout as in the constructor.
        final StringBuffer sb = new StringBuffer();
        int i = 0;
        for (final ValueModel valueModel : this.valueModels) {
            sb.append(i < this.delimiters.length ? this.delimiters[i++] : "");
            sb.append(valueModel.getValue() == null ? "" : valueModel.getValue().toString());
        }

        if (this.delimiters.length > i) {
            sb.append(this.delimiters[i]);
        }

        this.value = sb.toString();
        // Fires with the value from before the rebuild, so listeners receive both states.
        this.firePropertyChange("value", oldValue, sb.toString());    // $NON-NLS$
    }

    public void cleanupAndDisconnect() {
        for (final ValueModel valueModel : this.valueModels) {
            valueModel.removeValueChangeListener(this);
        }
    }
}
