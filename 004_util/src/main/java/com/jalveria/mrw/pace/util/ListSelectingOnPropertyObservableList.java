package com.jalveria.mrw.pace.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This is a {@link ListSelectingObservableList} that knows ones what list to
 * select, based on the value of a certain property, see
 * {@link NestedProperty}.<br>
 * <br>
 * For example:
 * 
 * <pre>
 * NestedProperty absenceProperty = JavaBeanHelper
 * 		.createNestedProperty(careRecord, Constants.ABSENCE_PROPERTY);
 * List&lt;Fruit&gt; fullList = CollectionHelper.arrayList(new Apple(),
 * 		new Orange(), new Banana());
 * ListSelectingOnPropertyObservableList&lt;Fruit&gt; selectingList = new ListSelectingOnPropertyObservableList&lt;Fruit&gt;(
 * 		absenceProperty, fullList, true);
 * // now when isAbsence property of careRecord is true, selectingList will have
 * // all the elements of the fullList, but when isAbsence is false,
 * // selectingList will contain no elements.
 * </pre>
 * 
 * 
 */
public class ListSelectingOnPropertyObservableList<E> extends ListSelectingObservableList<E> implements
		PropertyChangeListener {
	// variables
	private NestedProperty nestedProperty;
	private Map<? extends Object, ? extends List<E>> lists;

	// constructors
	/**
	 * The constructor with one list. The list that will get selected will be
	 * the given list if the property value equals <b>visibleOnTrue</b>,
	 * otherwise no list is selected. It uses
	 * {@link ListSelectingOnPropertyObservableList#ListSelectingOnPropertyObservableList(NestedProperty, Map)}
	 * 
	 * @param nestedProperty
	 *            the nestedProperty to listen to.
	 * @param list
	 *            the list that will be selected if NestedProperty returns the
	 *            value of visibleOnTrue.
	 * @param visibleOnTrue
	 */
	public ListSelectingOnPropertyObservableList(NestedProperty nestedProperty, List<E> list,
			boolean visibleOnTrue) {
		// The only key is the Boolean visibleOnTrue. With visibleOnTrue false, a property value of
		// true has no entry, so no list is selected.
		this(nestedProperty, Collections.singletonMap(visibleOnTrue, list));
	}

	/**
	 * The constructor with a list for each possible value. It calls
	 * {@link ListSelectingObservableList#ListSelectingObservableList(List)}.
	 * 
	 * @param nestedProperty
	 * @param lists
	 *            for each value that {@link NestedProperty} might take there
	 *            should be a list in this map that it maps to. The
	 *            {@link NestedProperty} will generally return boolean or enum
	 *            as it's value. It <b>must</b> NOT return null. You map every
	 *            value there is to a specific list. So, with a boolean there
	 *            will be two lists, one value mapping to the true and one
	 *            mapping to the false list, for example.
	 */
	public ListSelectingOnPropertyObservableList(NestedProperty nestedProperty,
			Map<? extends Object, ? extends List<E>> lists) {
		// The initial list is selected before any listener can be registered, so no event is fired
		// for it. A value with no key in the map yields null, which means no list is selected.
		super(lists.get(nestedProperty.getValue()));
		this.nestedProperty = nestedProperty;
		this.lists = lists;

		// Registered last, because propertyChange reads both fields set above.
		nestedProperty.addPropertyChangeListener(this);
	}

	/**
	 * The current value is read again rather than taken from the event. When it maps to the list
	 * already selected, setSelectList returns early and nothing is fired.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		setSelectList(lists.get(nestedProperty.getValue()));
	}

	public void cleanupAndDisconnect() {
		// Stop listening first, so a property change cannot select a list again after the deselect
		// below.
		nestedProperty.removePropertyChangeListener(this);
		super.cleanupAndDisconnect();
	}
}
