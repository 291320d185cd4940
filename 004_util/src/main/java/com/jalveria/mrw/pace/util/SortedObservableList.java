/*
 * Presents a read-only view of another ObservableList in comparator order without copying its
 * elements. Two index maps, sortedToOrig (sorted position to source index) and origToSorted
 * (source index to sorted position), are read in opposite directions, and every read goes through
 * sortedToOrig into the source. An inner listener on the source takes its add, remove and change
 * events, updates both maps, and only then re-fires the events in sorted positions to this list's
 * own listeners. All mutators throw UnsupportedOperationException, and cleanupAndDisconnect ends
 * the link to the source.
 */
package com.jalveria.mrw.pace.util;

import com.jalveria.util.ArraysUtil;
import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Will sort a list put into it.
 */
public class SortedObservableList<E> implements ObservableList<E>, Disposable{
	/**
	 * Source list; positions in it are the source indexes that both maps store or are indexed by.
	 */
	private ObservableList<E> list;
	/**
	 * origToSorted.get(i) is the sorted position of source element i, so its size follows the
	 * source size.
	 */
	private List<Integer> origToSorted = new ArrayList<Integer>();
	private Comparator<E> comparator;
	/**
	 * sortedToOrig.get(k) is the source index of the element shown at sorted position k; its size
	 * is this list's size.
	 */
	private List<Integer> sortedToOrig = new ArrayList<Integer>();
	/**
	 * Attached to the source in the constructor and detached in cleanupAndDisconnect.
	 */
	private ListDataListener listDataListener = null;
	
	/**
	 * Unchecked cast of the shared comparator, so elements must implement Comparable when compared
	 * or a ClassCastException follows.
	 */
	@SuppressWarnings("unchecked")
	public static <T> Comparator<T> naturalComparator() {
		return (Comparator<T>) NATURAL_COMPARATOR;
	}

	/**
	 * Delegates to compareTo of the first argument, so a null first argument throws
	 * NullPointerException.
	 */
	public static final Comparator<Comparable<Object>> NATURAL_COMPARATOR = new Comparator<Comparable<Object>>() {
		public int compare(Comparable<Object> o1, Comparable<Object> o2) {
			return o1.compareTo(o2);
		}
	};


	
	public SortedObservableList(ObservableList<E> list,   Comparator<E> comparator) {
		this.list = list;
		listDataListener = new ObservableListListDataListener();
		// The listener is registered before the replay below, so source events after construction
		// are not lost.
		list.addListDataListener(listDataListener);
		this.comparator = comparator;
		this.list = list;
		// Elements already in the source go through the same intervalAdded path as later
		// additions, which builds both maps and fires one added interval; an empty source skips
		// this, so no interval ending at -1 is fired.
		if(list.getSize() > 0) {
			listDataListener.intervalAdded(new ListDataEvent(list, ListDataEvent.INTERVAL_ADDED, 0, list.getSize() - 1));			
		}
	}
	
	/**
	 * Lets a subclass push source events straight into the index maps.
	 */
	protected ListDataListener getListDataListener() {
		return listDataListener;
	}

	public boolean add(E element) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public void add(int index, E element) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public boolean addAll(Collection<? extends E> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public boolean addAll(int index, Collection<? extends E> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public void clear() {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public synchronized boolean contains(Object o) {
		return list.contains(o);
	}

	public synchronized boolean containsAll(Collection<?> c) {
		// Stops at the first element missing from the source; an empty collection gives true.
		for (Object object : c) {
			if(!contains(object)) {
				return false;
			}
		}
		return true;
	}

	public synchronized E get(int index) {
		// Two lookups: sorted position to source index, then source element; an index outside
		// 0..size-1 throws from sortedToOrig.
		return list.get(sortedToOrig.get(index));
	}

	public synchronized int indexOf(Object o) {
		// Uses the first source index holding o, so with equal duplicates the result is that
		// copy's sorted position, not necessarily the lowest one.
		int origIndex = list.indexOf(o);
		if(origIndex < 0) {
			return -1;
		}
		return origToSorted.get(origIndex);
	}

	public synchronized boolean isEmpty() {
		return sortedToOrig.isEmpty();
	}

	public synchronized Iterator<E> iterator() {
		// Each step reads through get rather than a snapshot, so changes between calls show up;
		// next past the end throws IndexOutOfBoundsException from sortedToOrig.
		return new Iterator<E>() {
			private int filteredIndex = 0;

			public boolean hasNext() {
				if (filteredIndex < sortedToOrig.size()) {
					return true;
				} else {
					return false;
				}
			}

			public E next() {
				return get(filteredIndex++);
			}

			public void remove() {
				throw new UnsupportedOperationException(
						"ImmutableObservableList doesn't implement remove");
			}
		};
	}

	public synchronized int lastIndexOf(Object o) {
		// The contains check guards the lookup, because a -1 from lastIndexOf would make
		// origToSorted.get throw.
		if(contains(o)) {
			return origToSorted.get(list.lastIndexOf(o));
		} else {
			return -1;
		}
	}

	public ListIterator<E> listIterator() {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement listIterator");
	}

	public ListIterator<E> listIterator(int index) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement listIterator");
	}

	public boolean remove(Object o) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");
	}

	public E remove(int index) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");
	}

	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");
	}

	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement retain");
	}

	public E set(int index, E element) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement set");
	}

	public synchronized int size() {
		return sortedToOrig.size();
	}

	public synchronized List<E> subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement subList");
	}

	public synchronized Object[] toArray() {
		Object[] arrayList = new Object[sortedToOrig.size()];
		for(int index = 0; index < sortedToOrig.size(); index++) {
			arrayList[index] = list.get(sortedToOrig.get(index));
		}
		return arrayList;
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T[] toArray(T[] array) {
		// The array returned by ArraysUtil.assureLength receives the elements in sorted order; if
		// it is longer than the size, the slot just past the last element is set to null, as the
		// List.toArray contract asks.
		Object[] arrayList = ArraysUtil.assureLength(array, sortedToOrig.size());
		for(int index = 0; index < sortedToOrig.size(); index++) {
			arrayList[index] = list.get(sortedToOrig.get(index));
		}
		if(arrayList.length > sortedToOrig.size()) {
			arrayList[sortedToOrig.size()] = null;
		}
		return (T[]) arrayList;
	}

	public synchronized Object getElementAt(int index) {
		return get(index);
	}

	public synchronized int getSize() {
		return sortedToOrig.size();
	}

	/**
	 * Created lazily on the first listener registration or fire, and reset to null by
	 * cleanupAndDisconnect.
	 */
	private ListChangeSupport lcs = null;

	public void addListDataListener(ListDataListener l) {
		getListChangeSupport().addListDataListener(l);
	}

	public void removeListDataListener(ListDataListener l) {
		getListChangeSupport().removeListDataListener(l);
	}

	private ListChangeSupport getListChangeSupport() {
		if (lcs == null) {
			lcs = new ListChangeSupport(this);
		}
		return lcs;
	}
	
	/**
	 * Index arguments are sorted positions, not source indexes.
	 */
	public void fireContentsChanged(int index0, int index1, int type) {
		getListChangeSupport().fireContentsChanged(index0, index1, type);
	}

	private void fireIntervalAdded(int index0, int index1) {
		getListChangeSupport().fireIntervalAdded(index0, index1);
	}

	private void fireIntervalRemoved(int index0, int index1) {
		getListChangeSupport().fireIntervalRemoved(index0, index1);
	}

	/**
	 * Linear scan in sorted order that returns the first position whose element compares greater
	 * than object, so ties land after existing equal elements. Example: sorted values 1, 3, 3, 5
	 * and object 3 give 3, past both 3s. Each call costs up to size comparisons.
	 */
	private int getInsertAt(E object) {
		if (sortedToOrig.size() == 0) {
			return 0;
		} else {
			int sortedIdx = 0;
			for (int origIdx : sortedToOrig) {
				if (comparator.compare(object, list.get(origIdx)) < 0) {
					return sortedIdx;
				}
				sortedIdx++;
			}
			return sortedIdx;
		}
	}
	
	/**
	 * Event indexes it receives are source indexes; everything it fires is in sorted positions.
	 */
	private class ObservableListListDataListener implements ListDataListener {
		public synchronized void contentsChanged(ListDataEvent e) {
			for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
				E object = list.get(index);
				int oldSortedIndex = origToSorted.get(index);
				// The element's own slot is removed before searching, so getInsertAt never
				// compares it with itself and returns a position in the shortened order.
				sortedToOrig.remove(oldSortedIndex);
				
				int newSortedIndex = getInsertAt(object); 
				sortedToOrig.add(newSortedIndex, index);
				
				origToSorted.set(index, newSortedIndex);
				
				//shift other pointers
				if(newSortedIndex == oldSortedIndex) {
					//position unchanged, only the content changed
					fireContentsChanged(newSortedIndex, newSortedIndex, e.getType());
				} else {
					// Moving to a lower position pushes the others in between one step up; moving
					// higher pulls them one step down. Example: old 4, new 1 moves the entries at
					// 1..3 to 2..4.
					if(newSortedIndex < oldSortedIndex) {
						//shift up
						for(int otherOrigIndex = 0; otherOrigIndex < origToSorted.size(); otherOrigIndex++) {
							if(otherOrigIndex != index) {
								Integer otherSortedIndex = origToSorted.get(otherOrigIndex);
								if(newSortedIndex <= otherSortedIndex && otherSortedIndex <= oldSortedIndex) {
									origToSorted.set(otherOrigIndex, otherSortedIndex + 1);
								}								
							}
						
						}
					} else {
						//shift down
						for(int otherOrigIndex = 0; otherOrigIndex < origToSorted.size(); otherOrigIndex++) {
							if(otherOrigIndex != index) {
								Integer otherSortedIndex = origToSorted.get(otherOrigIndex);
								if(newSortedIndex >= otherSortedIndex && otherSortedIndex >= oldSortedIndex) {
									origToSorted.set(otherOrigIndex, otherSortedIndex - 1);
								}								
							}
						
						}
					}

					// A move is reported as a removal at the old position followed by an addition
					// at the new one.
					fireIntervalRemoved(oldSortedIndex, oldSortedIndex);
					fireIntervalAdded(newSortedIndex, newSortedIndex);
				}
			}
		}

		public synchronized void intervalAdded(ListDataEvent e) {
			// Read before any change, so a first fill, the constructor's replay included, fires
			// one interval instead of per-element events.
			boolean listWasEmpty = origToSorted.size() == 0;
			//update sortedToOrig mapping
			int nrAdded = e.getIndex1() - e.getIndex0() + 1;
			// Source indexes at or after index0 are shifted first, because getInsertAt reads
			// list.get with them and they must point into the source as it is after the insert.
			// Example: two elements inserted at index 1 turn a stored source index 3 into 5.
			for(int otherSortedIndex = 0; otherSortedIndex < sortedToOrig.size(); otherSortedIndex++) {
				Integer otherOrigIndex = sortedToOrig.get(otherSortedIndex);
				if(otherOrigIndex >= e.getIndex0()) {
					//shift
					sortedToOrig.set(otherSortedIndex, otherOrigIndex + nrAdded);
				}
			}
			//update origToSorted mapping
			for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
				// Batch elements are placed one by one, so later ones are compared against earlier
				// ones already in the map.
				E object = list.get(index);
				int newSortedIndex = getInsertAt(object); 
				sortedToOrig.add(newSortedIndex, index);
				origToSorted.add(index, newSortedIndex);
				
				//shift other ones up if necessary
				for(int otherOrigIndex = 0; otherOrigIndex < origToSorted.size(); otherOrigIndex++) {
					// Every other sorted position at or above the new slot moves up one; the new
					// element itself is skipped.
					if(otherOrigIndex != index) {
						Integer otherSortedIndex = origToSorted.get(otherOrigIndex);
						if(otherSortedIndex >= newSortedIndex) {
							origToSorted.set(otherOrigIndex, otherSortedIndex + 1);
						}						
					}
				}
			}
			
			if (listWasEmpty) {
				fireIntervalAdded(0, sortedToOrig.size() - 1);
			} else {
				//only fire on the new one
				SortedSet<Integer> insertedIndexes = new TreeSet<Integer>();
				// The TreeSet drops duplicates and ascends, so single-element events go out lowest
				// sorted position first, each at its final position.
				for(int index = e.getIndex0(); index <= e.getIndex1(); index++) {
					insertedIndexes.add(origToSorted.get(index));
				}
				for(int insertedIndex : insertedIndexes) {
					fireIntervalAdded(insertedIndex, insertedIndex);
				}
			}

		}

		public synchronized void intervalRemoved(ListDataEvent e) {
			
			//special case when everything is removed
			if (e.getIndex0() == 0 && e.getIndex1() == origToSorted.size() - 1) {
				// Removing the whole source range empties both maps and fires one event; its
				// indexes are also the full sorted range 0..size-1.
				sortedToOrig.clear();
				origToSorted.clear();
				
				fireIntervalRemoved(e.getIndex0(), e.getIndex1());
			} else {
				//collect the sorted indexes of the removed elements
					List<Integer> deletedIndexes = new ArrayList<Integer>();
					// Sorted positions are captured before any map changes, since the updates
					// below renumber them.
					for(int index = e.getIndex0(); index <= e.getIndex1(); index++) {
						deletedIndexes.add(origToSorted.get(index));
					}
					//update both mappings
					for (int index = e.getIndex1(); index >= e.getIndex0(); index--) {
						//order; downwards
						
						int sortedIndex = origToSorted.remove(index);
						sortedToOrig.remove(sortedIndex);
						
						for (int otherIndex = 0; otherIndex < origToSorted.size(); otherIndex++) {
							Integer otherSortedIndex = origToSorted.get(otherIndex);
							if (otherSortedIndex >= sortedIndex) {
								origToSorted.set(otherIndex, otherSortedIndex - 1);
							}
						}
						for (int otherIndex = 0; otherIndex < sortedToOrig.size(); otherIndex++) {
							Integer otherOrigIndex = sortedToOrig.get(otherIndex);
							if (otherOrigIndex >= index) {
								sortedToOrig.set(otherIndex, otherOrigIndex - 1);
							}
						}
					}
					
					//fire in sorted order, highest index first
					Collections.sort(deletedIndexes, Collections.reverseOrder());
					// Descending order keeps each fired index valid with respect to the events
					// already sent. Example: removed sorted positions 1 and 4 fire 4, then 1.
					for (int removedIndex : deletedIndexes) {
						fireIntervalRemoved(removedIndex, removedIndex);
					}					
			}
		}
	}

	@Override
	public void cleanupAndDisconnect() {
		// Drops this list's own listeners and the support object; a later addListDataListener
		// creates a fresh one, but the maps no longer follow the source.
		if(lcs != null) {
			lcs.removeAllListDataListeners();
			lcs = null;
		}
		list.removeListDataListener(listDataListener);
	}

	/**
	 * @return the comparator
	 */
	public Comparator<E> getComparator() {
		return comparator;
	}

	/**
	 * Return the original list
	 */
	public ObservableList<E> getOriginalList() {
		// The wrapped source, in its own order.
		return list;
	}	
	
}
