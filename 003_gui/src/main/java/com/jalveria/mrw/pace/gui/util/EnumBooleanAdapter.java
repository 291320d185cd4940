package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The Class EnumBooleanAdapter. This adapter is a ValueModel that allows enum 
 * values to be shown as a boolean value on a Checkbox or Radiobutton. 
 */
public class EnumBooleanAdapter extends AbstractValueModel implements
		PropertyChangeListener, Disposable {

	private static final long serialVersionUID = 1L;
	
	/** The value model containing the Enum value. */
	private ValueModel valueModel;
	
	/** The true value which will cause the Boolean value to be Boolean.TRUE. */
	private Object trueValue;
	
	/** The false value. */
	private Object falseValue;

	/**
	 * Instantiates a new enum boolean adapter.
	 *
	 * @param valueModel the value model
	 * @param trueValue the true value
	 * @param falseValue the false value
	 */
	public EnumBooleanAdapter(ValueModel valueModel, Object trueValue,
			Object falseValue) {
		this.valueModel = valueModel;
		this.trueValue = trueValue;
		this.falseValue = falseValue;
		// Stays registered on valueModel until cleanupAndDisconnect() is called.
		valueModel.addValueChangeListener(this);
	}
	
	/* (non-Javadoc)
	 * @see com.jgoodies.binding.value.AbstractValueModel#getValue()
	 */
	public Object getValue() {
		return getBooleanValue(valueModel.getValue());
	}

	/**
	 * Gets the boolean value associated with the given enum.
	 *
	 * @param value the enum value
	 * @return the boolean value
	 */
	private Object getBooleanValue(Object value) {
		// Only a value equal to trueValue gives true; falseValue, null and any other constant all
		// give false. trueValue must not be null.
		return trueValue.equals(value);
	}

	/* (non-Javadoc)
	 * @see com.jgoodies.binding.value.AbstractValueModel#setValue(java.lang.Object)
	 */
	public void setValue(Object newValue) {
		if (newValue == null) {
			// Null is passed through as null, not as falseValue, so the underlying value can be
			// cleared.
			valueModel.setValue(null);
		} else if (!(newValue instanceof Boolean)) {
			// Only Boolean input is accepted, since each flag maps to exactly one of the two
			// values.
			throw new IllegalArgumentException("Expected Boolean, but received "+newValue.getClass());
		} else if ((Boolean)newValue) {
			valueModel.setValue(trueValue);
		} else {
			valueModel.setValue(falseValue);
		}
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
			// propagate value changes
			fireValueChange(getBooleanValue(evt.getOldValue()),
					getBooleanValue(evt.getNewValue()));
	}

	/* (non-Javadoc)
	 * @see com.jalveria.mrw.pace.util.Disposable#cleanupAndDisconnect()
	 */
	public void cleanupAndDisconnect() {
		if (valueModel != null) {
			valueModel.removeValueChangeListener(this);
		}
	}

}
