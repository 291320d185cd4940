package com.jalveria.mrw.pace.util;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This is the same as a {@link ListSelectingOnPropertyObservableList}, but then
 * for a {@link ValueModel} instead of a {@link NestedProperty}
 * 
 * 
 */
public class ListSelectingOnValueModelObservableList<E> extends ListSelectingObservableList<E> implements
		PropertyChangeListener {
	// variables
	private ValueModel valueModel;
	private Map<? extends Object, ? extends List<E>> lists;

	// constructors
	/**
	 * The constructor with one list. The list that will get selected will be
	 * the given list if the value equals <b>visibleOnTrue</b>, otherwise no
	 * list is selected. It uses
	 * {@link ListSelectingOnValueModelObservableList#ListSelectingOnValueModelObservableList(ValueModel, Map)}
	 * 
	 * @param valueModel
	 *            the valueModel to listen to.
	 * @param list
	 *            the list that will be selected if the ValueModel returns the
	 *            value of visibleOnTrue.
	 * @param visibleOnTrue
	 */
	public ListSelectingOnValueModelObservableList(ValueModel valueModel, List<E> list, boolean visibleOnTrue) {
		this(valueModel, Collections.singletonMap(visibleOnTrue, list));
	}

	/**
	 * The constructor with a list for each possible value. It calls
	 * {@link ListSelectingObservableList#ListSelectingObservableList(List)}.
	 * 
	 * @param valueModel
	 * @param lists
	 *            for each value that the {@link ValueModel} might take there
	 *            should be a list in this map that it maps to. The
	 *            {@link ValueModel} will generally return boolean or enum
	 *            as it's value. It <b>must</b> NOT return null. You map every
	 *            value there is to a specific list. So, with a boolean there
	 *            will be two lists, one value mapping to the true and one
	 *            mapping to the false list, for example.
	 */
	public ListSelectingOnValueModelObservableList(ValueModel valueModel, Map<? extends Object, ? extends List<E>> lists) {
		// A value with no key in the map yields null, so no list is selected. No listeners exist
		// yet, so this first selection fires nothing.
		super(lists.get(valueModel.getValue()));
		this.valueModel = valueModel;
		this.lists = lists;

		// Registered after both fields are set, since propertyChange reads them.
		valueModel.addValueChangeListener(this);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Re-reads the model instead of using the event value. An unchanged mapping returns early
		// in setSelectList.
		setSelectList(lists.get(valueModel.getValue()));
	}

	public void cleanupAndDisconnect() {
		// Detach from the model first so a value change cannot reselect a list during cleanup.
		valueModel.removeValueChangeListener(this);
		super.cleanupAndDisconnect();
	}
}
