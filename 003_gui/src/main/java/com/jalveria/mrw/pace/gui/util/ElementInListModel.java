package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.mrw.pace.util.NestedPropertyFactory;
import com.jalveria.util.ApplicationContextHelper;
import com.jgoodies.binding.value.AbstractValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The Class ElementInListModel. This is a ValueModel that tries to track a field
 * in the element of a list.
 */
public class ElementInListModel extends AbstractValueModel implements Disposable,
		PropertyChangeListener, ListDataListener {

	private static final long serialVersionUID = 1L;

	private final ListModel<?> list;
	private final int index;
	private final String nestedProperty;
	
	/** NestedProperty object that test for changes in the object at {index} of {list}. */
	private NestedProperty property;

	/**
	 * Instantiates a new element in list model.
	 *
	 * @param list
	 *            the list
	 * @param index
	 *            the index
	 * @param nestedProperty
	 *            the nested property
	 */
	public ElementInListModel(ListModel<?> list, int index, String nestedProperty) {
		this.list = list;
		this.index = index;
		this.nestedProperty = nestedProperty;
		// Registered before reset() so that any later list change makes this model re-check which
		// element sits at index.
		list.addListDataListener(this);
		reset();
	}

	/**
	 * Gets the nested property factory.
	 *
	 * @return the nested property factory
	 */
	private NestedPropertyFactory getNestedPropertyFactory() {
		return (NestedPropertyFactory) ApplicationContextHelper.getBean("nestedPropertyFactory");
	}

	/**
	 * Reset. Reset locks on element has changed.
	 */
	private void reset() {
		Object currentElementInList;
		if (property == null) {
			currentElementInList = null;
		} else {
			currentElementInList = property.getSource();
		}

		Object newElementInList;
		// An index at or past the end of the list tracks no element, so the value reads as null
		// until the list grows that far.
		if (index < list.getSize()) {
			newElementInList = list.getElementAt(index);
		} else {
			newElementInList = null;
		}
		// Identity, not equals(): an equal but different object moved to index still counts as a
		// change, so the listener moves to the new instance.
		if (currentElementInList == newElementInList) {
			// already on this element not changed to value is also unchanged
			return;
		}
		
		// element changed so value could have changed
		Object oldValue = getValue();
		if (property != null) {
			// remove listeners from old element
			property.removePropertyChangeListener(this);
			property = null;
		}
		if (newElementInList != null) {
			// put new listeners on new element
			property = getNestedPropertyFactory().getNestedProperty(newElementInList, nestedProperty);
			property.addPropertyChangeListener(this);
		}

		// fire we have changed for new value
		fireValueChange(oldValue, getValue());
	}

	/* (non-Javadoc)
	 * @see com.jgoodies.binding.value.AbstractValueModel#getValue()
	 */
	@Override
	public Object getValue() {
		// Null while no element sits at index.
		return property == null ? null : property.getValue();
	}

	/**
	 * Sets the value. Setting value not supported.
	 *
	 * @param newValue the new value (unused)
	 */
	public void setValue(Object newValue) {
		// Read-only model; binding it to an editable component makes every edit throw.
		throw new UnsupportedOperationException("setValue not supported");
	}


	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void intervalAdded(ListDataEvent e) {
		// Inserts, removals and content changes can all shift which element sits at index, so each
		// one re-runs reset().
		reset();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void intervalRemoved(ListDataEvent e) {
		reset();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent)
	 */
	@Override
	public void contentsChanged(ListDataEvent e) {
		reset();
	}

	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// propagate property changes of the element
		firePropertyChange("value", evt.getOldValue(), evt.getNewValue());
	}

	/* (non-Javadoc)
	 * @see com.jalveria.mrw.pace.util.Disposable#cleanupAndDisconnect()
	 */
	public void cleanupAndDisconnect() {
		if (property != null) {
			property.removePropertyChangeListener(this);
			property = null;
		}
		// Detaches from both the element and the list; the model no longer follows either
		// afterwards.
		list.removeListDataListener(this);
	}


}
