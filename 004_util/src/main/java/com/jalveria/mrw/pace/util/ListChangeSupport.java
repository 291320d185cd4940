package com.jalveria.mrw.pace.util;

import com.jalveria.util.IdentityHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Utility class for all classes which fire ListDataEvents.
 * It keeps track of all registered listeners and makes it easy to fire
 * ListDataEvents or ImprovedListDataEvents to all registered
 * listeners.
 */
public class ListChangeSupport {

	/** Set to keep track of all registered listeners */
	private IdentityHashSet<ListDataListener> listenerList;

	/**
	 * Used as the source of every event this class creates.
	 */
	private Object list;

	/**
	 * Constructor which creates a new ListChangeSupport and keeps track of
	 * the list as well
	 *
	 * @param list
	 * 		The list which will be used as
	 * 		the source for events fired by this listchangesupport
	 */
	public ListChangeSupport(Object list) {
		this.list = list;
	}

	/**
	 * Add a listener to the list.
	 *
	 * @param l
	 * 		The listener to add
	 */
	public void addListDataListener(ListDataListener l) {
		getEventListenerList().add(l);
	}

	/**
	 * Remove a listener from the list
	 *
	 * @param l
	 * 		The listener to remove from the list
	 */
	public void removeListDataListener(ListDataListener l) {
		getEventListenerList().remove(l);
	}

	/**
	 * Remove all listeners from the list.
	 */
	public void removeAllListDataListeners() {
		// Dropping the set means it is recreated empty on next use, so the support stays usable
		// afterwards.
		if (listenerList != null) {
			listenerList.clear();
			listenerList = null;
		}
	}

	/**
	 * Fire a contents changed event for a single index.
	 *
	 * @param index
	 * 		The index of the changed element
	 */
	public void fireContentsChanged(int index) {
		// Single-index shorthand, fired with type CONTENTS_CHANGED.
		fireContentsChanged(index, index);
	}

	/**
	 * Gives all registered listeners.
	 *
	 * @return An array with all registered listeners
	 */
	public synchronized ListDataListener[] getListDataListeners() {
		Collection<ListDataListener> eventListenerList = getEventListenerList();
		return eventListenerList.toArray(new ListDataListener[eventListenerList
				.size()]);
	}

	/**
	 * Fire a new ListDataEvent to all registered listeners, with type the
	 * given <code>type</code>
	 *
	 * @param index0
	 * 		The start index of the event
	 * @param index1
	 * 		The end index of the event
	 * @param type
	 * 		The type of the event. Should be one of ListDataEvent.INTERVAL_ADDED,
	 * 		ListDataEvent.INTERVAL_REMOVED, ListDataEvent.CONTENTS_CHANGED or
	 * 		ImprovedListDataEvent.CONTENT_DATA_CHANGED
	 */
	public void fireContentsChanged(int index0, int index1, int type) {
		// Built as ImprovedListDataEvent so that a CONTENT_DATA_CHANGED type can be carried.
		fireContentsChanged(new ImprovedListDataEvent(list, type, index0,
				index1));
	}

	/**
	 * Fire the given ListDataEvent as contents changed to all registered
	 * listeners
	 *
	 * @param e
	 * 		The ListDataEvent to fire
	 */
	public void fireContentsChanged(ListDataEvent e) {
		// Firing iterates a copy, so listeners may register or remove listeners during delivery.
		// The contains check skips a listener removed earlier in the same round. A listener added
		// during the round is first called on the next event.
		List<ListDataListener> listeners = new ArrayList<ListDataListener>(getEventListenerList());
		for (ListDataListener listener : listeners) {
			//set is critical because in the firing it might happen that any listener is removed from the set
			if (getEventListenerList().contains(listener))
				listener.contentsChanged(e);
		}
	}

	/**
	 * Fire a new ListDataEvent to all registered listeners, with type
	 * ListDataEvent.CONTENTS_CHANGED
	 *
	 * @param index0
	 * 		The start index of the event
	 * @param index1
	 * 		The end index of the event
	 */
	public void fireContentsChanged(int index0, int index1) {
		fireContentsChanged(index0, index1, ListDataEvent.CONTENTS_CHANGED);
	}

	/**
	 * Fire a new ListDataEvent to all registered listeners, with type
	 * ListDataEvent.INTERVAL_ADDED
	 *
	 * @param index0
	 * 		The start index of the event
	 * @param index1
	 * 		The end index of the event
	 */
	public void fireIntervalAdded(int index0, int index1) {
		ImprovedListDataEvent e = new ImprovedListDataEvent(list,
				ListDataEvent.INTERVAL_ADDED, index0, index1);
		fireIntervalAdded(e);
	}

	/**
	 * Fire the given ListDataEvent as interval added to all registered
	 * listeners
	 *
	 * @param e
	 * 		The ListDataEvent to fire
	 */
	public void fireIntervalAdded(ListDataEvent e) {
		List<ListDataListener> listeners = new ArrayList<ListDataListener>(getEventListenerList());
		for (ListDataListener listener : listeners) {
			//set is critical because in the firing it might happen that any listener is removed from the set
			if (getEventListenerList().contains(listener))
				listener.intervalAdded(e);
		}
	}

	/**
	 * Fire a new ListDataEvent to all registered listeners, with type
	 * ListDataEvent.INTERVAL_REMOVED
	 *
	 * @param index0
	 * 		The start index of the event
	 * @param index1
	 * 		The end index of the event
	 */
	public void fireIntervalRemoved(int index0, int index1) {
		ImprovedListDataEvent e = new ImprovedListDataEvent(list,
				ListDataEvent.INTERVAL_REMOVED, index0, index1);
		fireIntervalRemoved(e);
	}

	/**
	 * Fire the given ListDataEvent as interval removed to all registered
	 * listeners
	 *
	 * @param e
	 * 		The ListDataEvent to fire
	 */
	public void fireIntervalRemoved(ListDataEvent e) {
		List<ListDataListener> listeners = new ArrayList<ListDataListener>(getEventListenerList());
		for (ListDataListener listener : listeners) {
			//set is critical because in the firing it might happen that any listener is removed from the set
			if (getEventListenerList().contains(listener))
				listener.intervalRemoved(e);
		}
	}

	/**
	 * Private method which initializes the listenerList when it is needed
	 *
	 * @return The listener set
	 */
	private IdentityHashSet<ListDataListener> getEventListenerList() {
		// Created lazily. A support that never had listeners holds no set until it fires or is
		// queried.
		if (listenerList == null) {
			listenerList = new IdentityHashSet<ListDataListener>();
		}
		return listenerList;
	}
}
