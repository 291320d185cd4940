/*
 * Presents a read-only view of a source ObservableList that holds each distinct element once, in
 * the order its first occurrence was added. A private listener on the source keeps three parallel
 * structures in step: the distinct values, a reference count for each value, and a map from every
 * source index to its distinct index (or -1 for a skipped null). Changes to the view are passed on
 * to its own listeners through a lazily created ListChangeSupport. Every mutating List method
 * throws, and cleanupAndDisconnect detaches the view from the source.
 */
package com.jalveria.mrw.pace.util;

import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class DistinctObservableList<E> implements ObservableList<E>, Disposable {

	private ObservableList<E> list = null;
	private Boolean removeNullValues = Boolean.FALSE;
	private ListDataListener listDataListener = null;
	/**
	 * Distinct values; an element equal to one already here is counted, not added again.
	 */
	private List<E> filteredList = new ArrayList<E>();
	/**
	 * Parallel to filteredList: how many source positions currently hold that value.
	 */
	private List<Integer> filteredCount = new ArrayList<Integer>();
	/**
	 * One entry per source index, so its size follows the source list's size.
	 */
	private List<Integer> origToFiltered = new ArrayList<Integer>();
	private ListChangeSupport lcs = null;
	
	public DistinctObservableList(ObservableList<E> list)
	{
		this(list, false);
	}
	
	/**
	 * The listener is registered before the existing elements are replayed as one INTERVAL_ADDED
	 * event over 0..size-1, so initial entries take the same path as later additions.
	 */
	public DistinctObservableList(ObservableList<E> list, boolean removeNullValues)
	{
		this.list = list;
		this.removeNullValues = removeNullValues;
		this.listDataListener = new DistinctObservableListDataListener();
		this.list.addListDataListener(this.listDataListener);
		if (list.size() > 0) {
			this.listDataListener.intervalAdded(new ListDataEvent(list, ListDataEvent.INTERVAL_ADDED, 0, list.size() - 1));
		}
	}
	
	@Override
	public boolean add(E o) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement add");
	}

	@Override
	public void add(int index, E element) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement add");
	}

	@Override
	public boolean addAll(Collection<? extends E> c) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement add");
	}

	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement add");
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement clear");
	}

	public synchronized boolean contains(Object o) {
		return this.filteredList.contains(o);
	}

	public synchronized boolean containsAll(Collection<?> c) {
		for (Object o : c) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	public synchronized E get(int index) {
		return this.filteredList.get(index);
	}

	public synchronized int indexOf(Object o) {
		return this.filteredList.indexOf(o);
	}

	public synchronized boolean isEmpty() {
		return this.filteredList.isEmpty();
	}

	public synchronized Iterator<E> iterator() {
		return this.filteredList.iterator();
	}

	public synchronized int lastIndexOf(Object o) {
		return this.filteredList.lastIndexOf(o);
	}

	@Override
	public ListIterator<E> listIterator() {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement listIterator");
	}

	@Override
	public ListIterator<E> listIterator(int index) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement listIterator");
	}

	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement remove");
	}

	@Override
	public E remove(int index) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement remove");
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement remove");
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement remove");
	}

	@Override
	public E set(int index, E element) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement set");
	}
	
	@Override
	public synchronized int size() {
		return this.filteredList.size();
	}

	@Override
	public List<E> subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException(getClass().getSimpleName() + " doesn't implement subList");
	}

	@Override
	public synchronized Object[] toArray() {
		return this.filteredList.toArray();
	}

	@Override
	public synchronized <T> T[] toArray(T[] a) {
		return this.filteredList.toArray(a);
	}

	public synchronized Object getElementAt(int index) {
		return this.get(index);
	}

	public synchronized int getSize() {
		return this.size();
	}

	public void addListDataListener(ListDataListener l) {
		getListChangeSupport().addListDataListener(l);
	}

	public void removeListDataListener(ListDataListener l) {
		getListChangeSupport().removeListDataListener(l);
	}
	
	/**
	 * Created on first use, and created again if cleanupAndDisconnect has cleared it.
	 */
	private ListChangeSupport getListChangeSupport() {
		if (lcs == null) {
			lcs = new ListChangeSupport(this);
		}
		return lcs;
	}
	
	public void fireContentsChanged(int index0, int index1, int type) {
		getListChangeSupport().fireContentsChanged(index0, index1, type);
	}
	
	private void fireIntervalAdded(int index0, int index1) {
		getListChangeSupport().fireIntervalAdded(index0, index1);
	}
	
	private void fireIntervalRemoved(int index0, int index1) {
		getListChangeSupport().fireIntervalRemoved(index0, index1);
	}

	public ObservableList<E> getOriginalList() {
		return this.list;
	}
	
	private class DistinctObservableListDataListener implements ListDataListener {

		public synchronized void contentsChanged(ListDataEvent e) {
			// A general change is handled as removal of the range followed by re-adding it, so the
			// counts held by the old values are released before the new values at those indices
			// are counted.
			if (e.getType() == ListDataEvent.CONTENTS_CHANGED) {
				intervalRemoved(e);
				intervalAdded(e);
			} else if (e.getType() == ImprovedListDataEvent.CONTENT_DATA_CHANGED) {
				// type 3: elements changed in place, forward to the mapped filtered indices
				for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
					int filterIndex = origToFiltered.get(i);
					fireContentsChanged(filterIndex, filterIndex, e.getType());
				}
			}
		}

		/**
		 * Worked case: source [a, b, a] gives filteredList [a, b], filteredCount [2, 1] and
		 * origToFiltered [0, 1, 0].
		 */
		public synchronized void intervalAdded(ListDataEvent e) {
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				E key = list.get(i);
				// null keys are left out of the filtered list and mapped to -1
				if ((key == null) && removeNullValues) {
					if (removeNullValues) {
						origToFiltered.add(i, -1);
					}
				} else {
					int filterIndex = filteredList.indexOf(key);
					if (filterIndex == -1) {
						filteredList.add(key);
						filteredCount.add(0);
						// A value not seen before is appended, so this lookup yields the last
						// index and listeners hear of exactly that one row.
						filterIndex = filteredList.indexOf(key);
						fireIntervalAdded(filterIndex, filterIndex);
					}
					filteredCount.set(filterIndex, filteredCount.get(filterIndex) + 1);
					// Inserting at i moves the mappings of later source elements up one slot,
					// matching their new source positions; their values need no change.
					origToFiltered.add(i, filterIndex);
				}
			}
		}

		public synchronized void intervalRemoved(ListDataEvent e) {
			// Runs from the top of the range down, so removing entry i leaves the lower, still
			// unvisited entries at their indices.
			for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
				int filterIndex = origToFiltered.get(i);
				if (filterIndex != -1) {
					E key = filteredList.get(filterIndex);
					// filteredCount holds a reference count per distinct value
					if (filteredCount.get(filterIndex) == 1) {
						// This is the last reference to the value. The value goes, every mapping
						// above it moves down by one, then listeners are told of the removal.
						filteredList.remove(filterIndex);
						filteredCount.remove(filterIndex);
						// Continuing the example, removing b from [a, b, a] drops filtered index
						// 1; no mapping exceeds 1, so once b's own entry goes origToFiltered is
						// [0, 0].
						for (int j=0; j<origToFiltered.size(); j++) {
							if (origToFiltered.get(j) > filterIndex) {
								origToFiltered.set(j, origToFiltered.get(j) - 1);
							}
						}
						fireIntervalRemoved(filterIndex, filterIndex);
					} else {
						// Other source positions still hold this value, so only its count is
						// lowered.
						filteredCount.set(filteredList.indexOf(key), filteredCount.get(filteredList.indexOf(key)) - 1);
					}
				} else if (!removeNullValues){
					// -1 is only recorded when removeNullValues is set, so meeting it otherwise
					// means the mapping has fallen out of step with the source list.
					throw new IllegalStateException("filterIndex == -1 && !removeNullValues");
				}
				origToFiltered.remove(i);
			}
		}

	}

	/**
	 * After this the view no longer follows the source and keeps its current contents; a later
	 * addListDataListener would create a fresh ListChangeSupport.
	 */
	public void cleanupAndDisconnect() {
		list.removeListDataListener(listDataListener);
		if (lcs != null) {
			lcs.removeAllListDataListeners();
			lcs = null;
		}
	}

}
