/*
 * Adapts a value model to a string view formatted by a MaskFormatter. The constructor, and each
 * change event from the underlying model, format its value into the cached string. setValue parses
 * the incoming string, caches its re-formatted form and writes the parsed object back. Every
 * ParseException is rethrown as a RuntimeException.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.Log;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.text.MaskFormatter;

public class MaskToStringValueModel extends AbstractValueModel implements PropertyChangeListener, Disposable {

	private static final long serialVersionUID = 1L;

	private ValueModel valueModel;
	private String value;
	private final MaskFormatter formatter;

	public MaskToStringValueModel(final ValueModel valueModel, final MaskFormatter formatter) {
		this.valueModel = valueModel;
		valueModel.addValueChangeListener(this);
		this.formatter = formatter;
		try {
			// Adding the listener before formatting means a failure must undo the registration,
			// which the catch block does.
			value = formatter.valueToString(valueModel.getValue());
		} catch (ParseException e) {
			valueModel.removeValueChangeListener(this);
			Log.error(this, "MASK " + formatter.getMask());
			Log.error(this, "VALUE " + valueModel.getValue().toString());
			throw new RuntimeException(e);
		}
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(Object newValue) {
		try {
			// The argument is cast to String, so any other type fails here with a
			// ClassCastException.
			Object bigDecimal = formatter.stringToValue((String) newValue);
			// Formatting the parsed object again stores the text in the mask's normalized form.
			value = formatter.valueToString(bigDecimal);
			// The write-back makes the underlying model notify propertyChange, which formats the
			// value again.
			valueModel.setValue(bigDecimal);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void cleanupAndDisconnect() {
		valueModel.removeValueChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		try {
			String oldValue = value;
			// Uses the event's new value rather than querying the model again.
			value = formatter.valueToString(evt.getNewValue());
			firePropertyChange("value", oldValue, value);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

}
