/*
 * Read-only value model whose value is the values of several source models, turned into strings
 * and joined with a separator. The value is recomputed and announced each time any source changes.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class StringJoinValueModelAdapter extends AbstractValueModel implements PropertyChangeListener, Disposable {
	private static final long serialVersionUID = 1L;
	
	private String joinedValue;
	private String joinCharacter;

	@SuppressWarnings("rawtypes")
	private ValueModel[] valueModels = null;

	/**
	 * The array is cloned so later changes to the caller's array leave the watched set alone; the
	 * initial calculation gives a value before any change arrives.
	 */
	@SuppressWarnings("rawtypes")
	public StringJoinValueModelAdapter(final String joinCharacter, final ValueModel ... observables) {
		this.joinCharacter = joinCharacter;
		valueModels = observables.clone();

		for (final ValueModel valueModel : observables) {
			valueModel.addValueChangeListener(this);
		}

		calculateValue();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		calculateValue();
	}

	/**
	 * Null values become empty strings so every source keeps its position: values "A", null and 3
	 * with "-" give "A--3".
	 */
	private void calculateValue() {
		List<String> stringValues = new ArrayList<String>();

		for (@SuppressWarnings("rawtypes") ValueModel valueModel : valueModels) {
			if (valueModel.getValue() != null) {
				stringValues.add(String.valueOf(valueModel.getValue()));
			} else {
				stringValues.add("");
			}
		}

		Object oldValue = joinedValue;
		joinedValue = StringUtils.join(stringValues, joinCharacter);

		fireValueChange(oldValue, joinedValue);
	}

	@Override
	public Object getValue() {
		return joinedValue;
	}

	@Override
	public void setValue(final Object newValue) {
		throw new UnsupportedOperationException(
				"StringJoinValueModelAdapter is a readonly Value Model. Cannot set value to " + newValue);
	}

	/**
	 * Detaches from every source, which stops recalculation; the last joined value remains
	 * readable.
	 */
	@Override
	public void cleanupAndDisconnect() {
		for (@SuppressWarnings("rawtypes") final ValueModel valueModel : valueModels) {
			valueModel.removeValueChangeListener(this);
		}
	}

}
