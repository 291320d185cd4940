/*
 * Wraps each ArrayList mutator so that, once the storage has changed, a ListDataListener event
 * goes out through a lazily created ListChangeSupport, while the ListModel methods read straight
 * from the list. Bulk removals are broken into single-index removals, so listeners get one event
 * per removed element.
 */
package com.jalveria.mrw.pace.util;

import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListDataListener;

/**
 * ArrayList that reports its changes to ListDataListeners, with the list itself as event source.
 * (JGoodies' ArrayListModel is final, so this is not its subclass.)
 */
public class ObservableArrayList<E> extends ArrayList<E> implements ObservableList<E> {

	private static final long serialVersionUID = 1L;

	/** Not part of the list's state; created on first use, also after deserialisation. */
	private transient ListChangeSupport lcs;

	@Override
	public boolean add(E element) {
		super.add(element);
		// The new element sits at the last index, so the interval is that single index; for
		// example, a size of 3 after adding gives 2..2.
		fireIntervalAdded(size() - 1, size() - 1);
		return true;
	}

	@Override
	public void add(int index, E element) {
		super.add(index, element);
		fireIntervalAdded(index, index);
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		// Appending is an insert at the current end, so the indexed addAll below fires the event.
		return addAll(size(), c);
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		boolean changed = super.addAll(index, c);
		if (changed) {
			// The interval covers exactly the inserted elements: inserting 3 at index 2 reports
			// 2..4, and an empty collection changes nothing and fires nothing.
			fireIntervalAdded(index, index + c.size() - 1);
		}
		return changed;
	}

	@Override
	public E remove(int index) {
		E removed = super.remove(index);
		fireIntervalRemoved(index, index);
		return removed;
	}

	@Override
	public boolean remove(Object o) {
		int index = indexOf(o);
		if (index < 0) {
			return false;
		}
		// Only the first equal element goes, and the indexed remove fires its event.
		remove(index);
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return removeWhere(c, true);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return removeWhere(c, false);
	}

	/** Removes one by one from the end, so each removal is reported at its own index. */
	private boolean removeWhere(Collection<?> c, boolean removeContained) {
		boolean changed = false;
		// Walking backwards keeps the indexes of elements not yet visited valid after each
		// removal.
		for (int index = size() - 1; index >= 0; index--) {
			if (c.contains(get(index)) == removeContained) {
				remove(index);
				changed = true;
			}
		}
		return changed;
	}

	@Override
	public E set(int index, E element) {
		E previous = super.set(index, element);
		fireContentsChanged(index, index);
		return previous;
	}

	@Override
	public void clear() {
		int oldSize = size();
		super.clear();
		// An empty list fires nothing, since 0..-1 is no interval.
		if (oldSize > 0) {
			fireIntervalRemoved(0, oldSize - 1);
		}
	}

	@Override
	protected void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
		if (fromIndex < toIndex) {
			// toIndex is exclusive, so removing 2 up to 5 reports 2..4.
			fireIntervalRemoved(fromIndex, toIndex - 1);
		}
	}

	private void fireContentsChanged(int index0, int index1) {
		getListChangeSupport().fireContentsChanged(index0, index1);
	}

	private void fireIntervalAdded(int index0, int index1) {
		getListChangeSupport().fireIntervalAdded(index0, index1);
	}

	private void fireIntervalRemoved(int index0, int index1) {
		getListChangeSupport().fireIntervalRemoved(index0, index1);
	}

	/**
	 * Synchronized so that concurrent first calls create only one support object.
	 */
	private synchronized ListChangeSupport getListChangeSupport() {
		if (lcs == null) {
			lcs = new ListChangeSupport(this);
		}
		return lcs;
	}

	@Override
	public Object getElementAt(int index) {
		return get(index);
	}

	@Override
	public int getSize() {
		return size();
	}

	@Override
	public void addListDataListener(ListDataListener l) {
		getListChangeSupport().addListDataListener(l);
	}

	@Override
	public void removeListDataListener(ListDataListener l) {
		getListChangeSupport().removeListDataListener(l);
	}
}
