/*
 * Adapts a wrapped ValueModel into a String-valued model. Reads format the wrapped value with the
 * given BigDecimalFormatter, and strings written here are parsed and pushed back. Change events
 * from the wrapped model reformat the cached string and fire a "value" change. Call
 * cleanupAndDisconnect to stop listening to the wrapped model.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

public class BigDecimalToStringValueModel extends AbstractValueModel implements
		PropertyChangeListener, Disposable {
	private static final long serialVersionUID = 1L;
	private ValueModel valueModel;
	/**
	 * Cached formatted text, refreshed only by setValue and propertyChange, so getValue never
	 * formats on read.
	 */
	private String value;
	private final BigDecimalFormatter formatter;
	
	public BigDecimalToStringValueModel(ValueModel valueModel, BigDecimalFormatter formatter) {
		this.valueModel = valueModel;
		valueModel.addValueChangeListener(this);
		this.formatter = formatter;
		try {
			value = formatter.valueToString(valueModel.getValue());
		} catch (ParseException e) {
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
			// A string the formatter cannot parse surfaces as an unchecked RuntimeException
			// wrapping the ParseException, and the wrapped model is left untouched.
			Object bigDecimal = formatter.stringToValue((String)newValue);
			value = formatter.valueToString(bigDecimal);
			// No event is fired here, so listeners hear of the change only if the wrapped model
			// fires one, which re-enters propertyChange.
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
			final String oldValue = value;
			value = formatter.valueToString(evt.getNewValue());
			firePropertyChange("value", oldValue, value);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}		
	}

}
