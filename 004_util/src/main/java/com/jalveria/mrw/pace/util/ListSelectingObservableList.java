package com.jalveria.mrw.pace.util;

import com.jgoodies.binding.list.ObservableList;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A list that is observable and has a list that it selects. In other words, you
 * can change the list that it uses and each time the list changes the correct
 * events are fired and the correct elements are removed and added.
 * <p>
 * Queries on a {@link ListSelectingObservableList} with no selected list treat
 * it as a list with no elements. E.g. <b>size()</b> returns 0 and <b>get()</b>
 * will automaticly throw as all lists do when you try to get an element at an
 * index that doesn't exist.
 * 
 * 
 * @param <E>
 */
public class ListSelectingObservableList<E> implements ObservableList<E>, Disposable {
	// variables
	private List<E> list = null;
	private ListDataListener listDataListener = null;
	private ListChangeSupport lcs = null;

	// constructors
	public ListSelectingObservableList() {
		this(null);
	}

	/**
	 * Creates a new {@link ListSelectingObservableList}
	 * 
	 * @param list
	 *            the list you want to start using. Can be null to indicate that
	 *            you don't yet want to select a list.
	 */
	public ListSelectingObservableList(List<E> list) {
		super();
		listDataListener = new ObservableListListDataListener();
		setSelectList(list);
	}

	// methods
	/**
	 * Sets the list to be selected. If the list is a
	 * {@link ObservableList}, the {@link ListSelectingObservableList} will
	 * listen for changes on that list as well. Pass in null to deselect the
	 * current list.
	 * 
	 * @param selectedList
	 */
	public synchronized void setSelectList(List<E> selectedList) {
		// Selecting the same list again returns here, so no remove/add event pair is fired and the
		// shared listener is not registered on that list twice.
		if (list == selectedList) {
			return;
		}
		if (listDataListener != null) {
			if (list != null) {
				if (list instanceof ObservableList) {
					((ObservableList) list).removeListDataListener(listDataListener);
				}
				List<E> oldList = list;
				// The field is cleared before the removal event so that listeners querying this
				// list during the event already see zero elements, matching the removed interval.
				list = null;
				if (oldList.size() > 0) {
					// Interval bounds are inclusive: an old list of 3 elements fires a removal of
					// 0..2. The size check avoids firing an empty 0..-1 interval.
					fireIntervalRemoved(0, oldList.size() - 1);
				}
			}
		}
		if (listDataListener == null) {
			listDataListener = new ObservableListListDataListener();
		}
		if (selectedList != null) {
			// The new list is assigned before the added event so listeners see the new elements
			// while handling it.
			list = selectedList;
			if (list instanceof ObservableList) {
				((ObservableList) list).addListDataListener(listDataListener);
			}
			if (list.size() > 0) {
				fireIntervalAdded(0, list.size() - 1);
			}
		}

	}

	public synchronized boolean add(E element) {
		list.add(list.size(), element);
		return true;
	}

	public synchronized void add(int index, E element) {
		list.add(index, element);
	}

	public synchronized boolean addAll(Collection<? extends E> collection) {
		return list.addAll(collection);
	}

	public synchronized boolean addAll(int index, Collection<? extends E> collection) {
		return list.addAll(index, collection);
	}

	public synchronized void clear() {
		list.clear();
	}

	public synchronized boolean contains(Object o) {
		if (list != null) {
			return list.contains(o);
		}
		else {
			return false;
		}
	}

	public synchronized boolean containsAll(Collection<?> collection) {
		if (list != null) {
			return list.containsAll(collection);
		}
		else {
			return false;
		}
	}

	public synchronized E get(int index) {
		if (list != null) {
			return list.get(index);
		}
		else {
			throw new IndexOutOfBoundsException("Can not get index " + index + ". No list is selected.");
		}
	}

	public synchronized int indexOf(Object o) {
		if (list != null) {
			return list.indexOf(o);
		}
		else {
			return -1;
		}
	}

	public synchronized boolean isEmpty() {
		if (list == null) {
			return true;
		}
		else {
			return list.isEmpty();
		}
	}

	public synchronized Iterator<E> iterator() {
		if (list != null) {
			return list.iterator();
		}
		else {
			return new Iterator<E>() {
				public boolean hasNext() {
					return false;
				}

				public E next() {
					throw new NoSuchElementException();
				}

				public void remove() {
					throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");
				}
			};
		}
	}

	public synchronized int lastIndexOf(Object o) {
		if (list != null) {
			return list.lastIndexOf(o);
		}
		else {
			return -1;
		}
	}

	public synchronized ListIterator<E> listIterator() {
		if (list != null) {
			return list.listIterator();
		}
		else {
			return Collections.<E>emptyList().listIterator();
		}
	}

	public synchronized ListIterator<E> listIterator(int index) {
		if (list != null) {
			return list.listIterator(index);
		}
		else {
			// as get, any index but 0 is out of bounds
			return Collections.<E>emptyList().listIterator(index);
		}
	}

	public synchronized boolean remove(Object o) {
		return list.remove(o);
	}

	public synchronized E remove(int index) {
		return list.remove(index);
	}

	public synchronized boolean removeAll(Collection<?> collection) {
		return list.removeAll(collection);
	}

	public synchronized boolean retainAll(Collection<?> collection) {
		return list.retainAll(collection);
	}

	public synchronized E set(int index, E element) {
		return list.set(index, element);
	}

	public synchronized int size() {
		if (list == null) {
			return 0;
		}
		else {
			return list.size();
		}
	}

	public synchronized List<E> subList(int fromIndex, int toIndex) {
		if (list != null) {
			return list.subList(fromIndex, toIndex);
		}
		else {
			return Collections.<E>emptyList().subList(fromIndex, toIndex);
		}

	}

	public synchronized Object[] toArray() {
		if (list != null) {
			return list.toArray();
		}
		else {
			return new Object[0];
		}
	}

	public synchronized <T> T[] toArray(T[] array) {
		if (list != null) {
			return list.toArray(array);
		}
		else {
			if (array.length > 0) {
				// With no list the content is empty, so, as in List.toArray, the slot after the
				// last element (index 0) is set to null when the array has room.
				array[0] = null;
			}
			return array;
		}
	}

	/**
	 * These ListModel methods reuse the List view, so Swing sees the same empty-when-unselected
	 * behaviour.
	 */
	public synchronized Object getElementAt(int index) {
		return get(index);
	}

	public synchronized int getSize() {
		return size();
	}

	public synchronized void addListDataListener(ListDataListener l) {
		getListChangeSupport().addListDataListener(l);
	}

	public synchronized void removeListDataListener(ListDataListener l) {
		getListChangeSupport().removeListDataListener(l);
	}

	/**
	 * Created lazily, and again after cleanupAndDisconnect has discarded it.
	 */
	private synchronized ListChangeSupport getListChangeSupport() {
		if (lcs == null) {
			lcs = new ListChangeSupport(this);
		}
		return lcs;
	}

	public synchronized void fireContentsChanged(int index0, int index1, int type) {
		getListChangeSupport().fireContentsChanged(index0, index1, type);
	}

	private synchronized void fireIntervalAdded(int index0, int index1) {
		getListChangeSupport().fireIntervalAdded(index0, index1);
	}

	private synchronized void fireIntervalRemoved(int index0, int index1) {
		getListChangeSupport().fireIntervalRemoved(index0, index1);
	}

	/**
	 * Forwards events of the selected list with unchanged indices, because index i here is always
	 * index i of the selected list.
	 */
	private class ObservableListListDataListener implements ListDataListener {

		public synchronized void contentsChanged(ListDataEvent e) {
			fireContentsChanged(e.getIndex0(), e.getIndex1(), e.getType());
		}

		public synchronized void intervalAdded(ListDataEvent e) {
			fireIntervalAdded(e.getIndex0(), e.getIndex1());
		}

		public synchronized void intervalRemoved(ListDataEvent e) {
			fireIntervalRemoved(e.getIndex0(), e.getIndex1());
		}
	}

	// cleanup

	/**
	 * when calling {@link #cleanupAndDisconnect()} the list is set to null and
	 * all listeners are removed. After that, queries on this object behave as
	 * if it contains 0 elements.
	 */
	public synchronized void cleanupAndDisconnect() {
		// Deselecting first lets the remaining listeners receive the removal of all elements
		// before they are dropped.
		setSelectList(null);
		if (lcs != null) {
			lcs.removeAllListDataListeners();
			// A later addListDataListener creates a fresh support object through
			// getListChangeSupport.
			lcs = null;
		}
	}
}
