package com.jalveria.mrw.pace.util;

import com.jalveria.util.ArraysUtil;
import com.jalveria.util.Tuple;
import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Creates an observable list from a list of lists.
 * 
 * The resulting list is uneditable, and can be used to see all the originating
 * elements in all the incoming lists.
 */
public class NestedListObservableList<E, NESTEDLIST extends List<? extends E>>
	implements ObservableList<E>, Disposable
{

	/**
	 * Elements are always read through this list as masterList.get(key).get(value), so the
	 * mappings below must match its current contents.
	 */
	private ObservableList<NESTEDLIST> masterList;
	/**
	 * Kept at the same indices as the master list, so a removed child can be unregistered by
	 * index.
	 */
	private List<NESTEDLIST> observedNestedLists = new ArrayList<NESTEDLIST>();

	private ListChangeSupport lcs = null;

	/**
	 * The tuple at index i maps element i of this list to the index of its
	 * list in the master list (key) and its index within that list (value).
	 */
	private List<Tuple<Integer, Integer>> thisToNested = new ArrayList<Tuple<Integer, Integer>>();

	/**
	 * Contains start (inclusive) - end (exclusive) indices referring to the
	 * Object ranges in this observable list belonging to each list.
	 * 
	 * So suppose the master list contains ["L","K","J"] and ["H","G","F"],
	 * then the ranges are tuple[0,3] and tuple[3,6].
	 */
	private List<Tuple<Integer, Integer>> nestedListRanges = new ArrayList<Tuple<Integer, Integer>>();

	private ListDataListener listDataListener = null;
	private ListDataListener nestedListDataListener = null;

	/**
	 * Registers first, then replays the current contents as one added interval starting at 0, so
	 * the mappings are built by the code that handles later insertions.
	 */
	public NestedListObservableList(ObservableList<NESTEDLIST> list)
	{
		super();
		this.masterList = list;

		listDataListener = new ObservableListListDataListener();
		nestedListDataListener = new NestedListDataListener();

		list.addListDataListener(listDataListener);

		if (list.getSize() > 0)
			listDataListener.intervalAdded(new ListDataEvent(list,
					ListDataEvent.INTERVAL_ADDED, 0, list.getSize() - 1));
	}

	public void cleanupAndDisconnect()
	{

		// Dropping the listeners first means the removal replayed below is not reported to them.
		if (lcs != null)
		{
			lcs.removeAllListDataListeners();
			lcs = null;
		}

		if (this.masterList != null)
		{
			// Replays removal of every child list, so the mappings empty and each child's listener
			// is unregistered.
			if (this.masterList.getSize() > 0)
				listDataListener.intervalRemoved((new ListDataEvent(masterList,
						ListDataEvent.INTERVAL_REMOVED, 0,
						this.masterList.getSize() - 1)));

			this.masterList.removeListDataListener(this.listDataListener);
		}

		// Catches any child still registered after the replay.
		for (NESTEDLIST nested : observedNestedLists)
		{
			if (nested instanceof ObservableList)
				((ObservableList) nested)
						.removeListDataListener(nestedListDataListener);
		}
		observedNestedLists.clear();
	}

	public boolean add(E arg0)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement add");
	}

	public void add(int arg0, E arg1)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement add");
	}

	public boolean addAll(Collection<? extends E> arg0)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement add");
	}

	public boolean addAll(int arg0, Collection<? extends E> arg1)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement add");
	}

	public void clear()
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement add");
	}

	public synchronized boolean contains(Object arg0)
	{
		// Asks each child list directly instead of going through the mapping.
		for (NESTEDLIST subList : masterList)
		{
			if (subList.contains(arg0))
				return true;
		}
		return false;
	}

	public synchronized boolean containsAll(Collection<?> arg0)
	{
		for (Object obj : arg0)
		{
			if (!contains(obj))
				return false;
		}
		return true;
	}

	public synchronized E get(int index)
	{
		Tuple<Integer, Integer> element = thisToNested.get(index);

		return get(element);
	}

	private E get(Tuple<Integer, Integer> element)
	{
		List<? extends E> list = masterList.get(element.getKey());
		return list.get(element.getValue());
	}

	/**
	 * Returns the position of the first match in the first child list containing obj, shifted by
	 * that list's range start. With ranges (0,3) and (3,6), a match at index 1 of the second list
	 * gives 4.
	 */
	public synchronized int indexOf(Object obj)
	{
		int listIndex = 0;
		while (listIndex < masterList.size())
		{
			NESTEDLIST subList = masterList.get(listIndex);
			int origIndex = subList.indexOf(obj);
			if (origIndex >= 0)
			{
				Tuple<Integer, Integer> tuple = nestedListRanges
						.get(listIndex);
				return tuple.getKey() + origIndex;
			}
			listIndex++;
		}

		return -1;
	}

	public synchronized boolean isEmpty()
	{
		if (size() == 0)
			return true;

		return false;
	}

	public synchronized Iterator<E> iterator()
	{
		return new Iterator<E>()
		{
			// Reads size() on every hasNext and fetches by index, so it follows later changes and
			// does no modification check.
			private int index = 0;

			public boolean hasNext()
			{
				if (index < size())
					return true;

				return false;
			}

			public E next()
			{
				return get(index++);
			}

			public void remove()
			{
				throw new UnsupportedOperationException(
						"ImmutableObservableList doesn't implement remove");
			}
		};
	}

	public synchronized int lastIndexOf(Object arg0)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement listIterator");
	}

	public ListIterator<E> listIterator()
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement listIterator");
	}

	public ListIterator<E> listIterator(int arg0)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement listIterator");
	}

	public boolean remove(Object arg0)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement remove");
	}

	public E remove(int arg0)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement remove");
	}

	public boolean removeAll(Collection<?> arg0)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement remove");
	}

	public boolean retainAll(Collection<?> arg0)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement retain");
	}

	public E set(int arg0, E arg1)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement set");
	}

	public synchronized int size()
	{
		return thisToNested.size();
	}

	public synchronized List<E> subList(int first, int last)
	{
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement subList");
	}

	public synchronized Object[] toArray()
	{
		int size = size();
		Object[] arrayList = new Object[size];
		for (int index = 0; index < size; index++)
			arrayList[index] = getElementAt(index);
		return arrayList;
	}

	public synchronized <T> T[] toArray(T[] array)
	{
		int size = size();
		Object[] arrayList = ArraysUtil.assureLength(array, size);
		for (int index = 0; index < size; index++)
			arrayList[index] = get(index);

		// As the Collection contract asks, the slot after the last element is nulled when the
		// array is longer.
		if (arrayList.length > size)
			arrayList[size] = null;

		return (T[]) arrayList;
	}

	public synchronized Object getElementAt(int index)
	{
		return get(index);
	}

	public synchronized int getSize()
	{
		return size();
	}

	public void addListDataListener(ListDataListener l)
	{
		getListChangeSupport().addListDataListener(l);
	}

	public void removeListDataListener(ListDataListener l)
	{
		getListChangeSupport().removeListDataListener(l);
	}

	/**
	 * Created lazily; cleanupAndDisconnect sets it to null, so a later call makes a new one with
	 * no listeners.
	 */
	private ListChangeSupport getListChangeSupport()
	{
		if (lcs == null)
		{
			lcs = new ListChangeSupport(this);
		}
		return lcs;
	}

	/**
	 * Notifies the listeners of this list that the given range of this list
	 * has changed.
	 */
	public void fireContentsChanged(int thisIndex0, int thisIndex1, int type)
	{
		getListChangeSupport()
				.fireContentsChanged(thisIndex0, thisIndex1, type);
	}

	private void fireIntervalAdded(int thisIndex0, int thisIndex1)
	{
		getListChangeSupport().fireIntervalAdded(thisIndex0, thisIndex1);
	}

	private void fireIntervalRemoved(int thisIndex0, int thisIndex1)
	{
		getListChangeSupport().fireIntervalRemoved(thisIndex0, thisIndex1);
	}

	/**
	 * Keeps the mappings in step when whole child lists are added to or removed from the master
	 * list.
	 */
	private class ObservableListListDataListener implements ListDataListener
	{

		public synchronized void contentsChanged(ListDataEvent e)
		{
			// The changed range is removed and re-added at the same indices, so the child lists
			// now there are mapped and listened to afresh.
			if (e.getType() == ListDataEvent.CONTENTS_CHANGED)
			{
				// always replace the lists
				intervalRemoved(e);
				intervalAdded(e);
			}
		}

		public synchronized void intervalAdded(ListDataEvent e)
		{
			// how this works:
			// - we store indices in the master list that point to child lists.
			// - the elements of the added lists are inserted in the
			// thisToNested structure
			// - elements and ranges of later child lists are shifted by the
			// number of added lists and added elements

			int firstIndex = 0;
			// New elements start where the preceding child's range ends; at master index 0 they
			// start at 0.
			if (e.getIndex0() > 0)
				firstIndex = nestedListRanges.get(e.getIndex0() - 1).getValue();

			Integer lastIndex = null;

			int subListFirstIndex = firstIndex;
			for (int index = e.getIndex0(); index <= e.getIndex1(); index++)
			{
				// first, add the list; it's new
				NESTEDLIST newList = masterList.get(index);
				// Starting from the previous cycle's last index puts a list's first element at
				// lastIndex + 1, right after the previous added list. For an empty list after a
				// non-empty one the old value is kept, giving the empty range (n, n) because
				// subListFirstIndex is already n.
				Integer subListLastIndex = lastIndex;
				for (int indexInNewList = 0; indexInNewList < newList.size(); indexInNewList++)
				{
					if (subListLastIndex != null)
						subListLastIndex++;
					else
						subListLastIndex = subListFirstIndex;

					thisToNested.add(subListLastIndex.intValue(), Tuple
							.createTuple(index, indexInNewList));
				}

				// an empty list gets an empty range
				if (subListLastIndex == null)
					nestedListRanges.add(index, Tuple.createTuple(
							subListFirstIndex, subListFirstIndex));
				else
				{
					nestedListRanges.add(index, Tuple.createTuple(
							subListFirstIndex, subListLastIndex + 1));
					subListFirstIndex = subListLastIndex + 1; // put startIndex
																// one higher
																// than endIndex
				}

				// this lastIndex is the last index we handled last cycle
				lastIndex = subListLastIndex;

				// Inserted at the master index so intervalRemoved can find it by index.
				observedNestedLists.add(index, newList);
				if (newList instanceof ObservableList)
					((ObservableList) newList)
							.addListDataListener(nestedListDataListener);
			}

			// Master indices shift by the number of lists; ranges shift by the number of elements.
			int nrAddedLists = e.getIndex1() - e.getIndex0() + 1;
			// Example: ranges (0,2) and (2,3), list [X,Y] inserted at master index 1. firstIndex
			// is 2, new tuples go to 2 and 3, lastIndex is 3, the old element moves to 4 with
			// master index 2, its range becomes (4,5), and 2..3 is fired. When only empty lists
			// were added, nothing is fired and ranges stay.
			if (lastIndex != null)
			{
				// correct the indices referred to by later elements
				for (int index = lastIndex + 1; index < thisToNested.size(); index++)
				{
					Tuple<Integer, Integer> mappedIndex = thisToNested
							.get(index);

					thisToNested.set(index, Tuple.createTuple(mappedIndex
							.getKey()
							+ nrAddedLists, mappedIndex.getValue()));
				}

				// The added lists are adjacent, so their elements form the single block
				// firstIndex..lastIndex.
				int nrAddedElements = lastIndex - firstIndex + 1;

				for (int index = e.getIndex1() + 1; index < nestedListRanges
						.size(); index++)
				{
					Tuple<Integer, Integer> mappedIndex = nestedListRanges
							.get(index);

					nestedListRanges.set(index, Tuple.createTuple(mappedIndex
							.getKey()
							+ nrAddedElements, mappedIndex.getValue()
							+ nrAddedElements));
				}

				// signal that this list has changed... from the first
				// added element to the last.
				fireIntervalAdded(firstIndex, lastIndex);
			}
			else
			{
				// only empty lists have been added... only the list indices
				// of later elements need to be corrected
				for (int index = firstIndex; index < thisToNested.size(); index++)
				{
					Tuple<Integer, Integer> mappedIndex = thisToNested
							.get(index);

					thisToNested.set(index, Tuple.createTuple(mappedIndex
							.getKey()
							+ nrAddedLists, mappedIndex.getValue()));
				}
			}
		}

		/**
		 * Only nestedListRanges and observedNestedLists are read for the removed indices, never
		 * the master list.
		 */
		public synchronized void intervalRemoved(ListDataEvent e)
		{
			Integer firstIndex = null;
			Integer lastIndex = null;

			// largest interval first, as this doesn't invalidate lower indices
			for (int index = e.getIndex1(); index >= e.getIndex0(); index--)
			{
				Tuple<Integer, Integer> childIndices = nestedListRanges
						.get(index);

				// Ends as the lowest start of the removed ranges; an empty list's start still
				// marks where the block began.
				if (firstIndex == null
						|| firstIndex > childIndices.getKey())
					firstIndex = childIndices.getKey();

				// remove each element in the range of the child list
				for (int childIndex = childIndices.getValue() - 1; childIndex >= childIndices
						.getKey(); childIndex--)
				{
					// Ends as the highest removed flat index; stays null when every removed list
					// was empty.
					if (lastIndex == null
							|| lastIndex < childIndex)
						lastIndex = childIndex;

					thisToNested.remove(childIndex);
				}

				// then, finally, remove the entry in the list ranges
				nestedListRanges.remove(index);
				NESTEDLIST oldList = observedNestedLists.remove(index);

				// and remove ourselves from the nested list
				if (oldList instanceof ObservableList)
					((ObservableList) oldList)
							.removeListDataListener(nestedListDataListener);
			}

			// and correct the mapping
			int nrRemovedLists = e.getIndex1() - e.getIndex0() + 1;

			// if firstIndex == null, then no list was removed --> no
			// need to do anything
			if (firstIndex == null)
				return;

			/**
			 * correct indices: parent indices should be lowered by
			 * nrRemovedlists
			 */
			for (int index = firstIndex; index < thisToNested.size(); index++)
			{
				Tuple<Integer, Integer> mappedIndex = thisToNested.get(index);

				thisToNested.set(index, Tuple.createTuple(mappedIndex.getKey()
						- nrRemovedLists, mappedIndex.getValue()));
			}

			// lastIndex == null if all removed lists were empty
			if (lastIndex == null)
				return;

			// Example: ranges (0,2), (2,4), (4,5) and master index 1 removed. Flat 3 and 2 go, the
			// old element 4 moves to 2 with master index 1, the last range becomes (2,3), and 2..3
			// is fired.
			int nrRemovedElements = lastIndex - firstIndex + 1;

			/**
			 * correct ranges: that is, lower the ranges of remaining
			 * childelements by nrRemovedElements.
			 */
			for (int index = e.getIndex0(); index < nestedListRanges.size(); index++)
			{
				Tuple<Integer, Integer> mappedIndex = nestedListRanges
						.get(index);

				nestedListRanges.set(index, Tuple.createTuple(mappedIndex
						.getKey()
						- nrRemovedElements, mappedIndex.getValue()
						- nrRemovedElements));
			}

			fireIntervalRemoved(firstIndex, lastIndex);
		}

	}

	/**
	 * Maps element changes inside one child list onto flat indices, using that child's range start
	 * as offset.
	 */
	private class NestedListDataListener implements ListDataListener
	{

		/**
		 * Searches by identity: child lists with equal contents are still told apart.
		 */
		private int indexOfObservedList(Object source)
		{
			for (int index = 0; index < observedNestedLists.size(); index++)
			{
				if (observedNestedLists.get(index) == source)
					return index;
			}
			return -1;
		}

		public synchronized void contentsChanged(ListDataEvent e)
		{
			// A source not found in the master list is ignored.
			int listIndex = indexOfObservedList(e.getSource());
			if (listIndex >= 0)
			{
				Tuple<Integer, Integer> listRange = nestedListRanges
						.get(listIndex);

				// easy, really -- merely refire based on the ranges
				fireContentsChanged(listRange.getKey() + e.getIndex0(),
						listRange.getKey() + e.getIndex1(), e.getType());
			}

		}

		public synchronized void intervalAdded(ListDataEvent e)
		{
			int listIndex = indexOfObservedList(e.getSource());
			if (listIndex >= 0)
			{
				Tuple<Integer, Integer> listRange = nestedListRanges
						.get(listIndex);

				int nrAddedElements = e.getIndex1() - e.getIndex0() + 1;

				/**
				 * insert the added elements, then add the difference to the
				 * end of the range and to all successors
				 */
				for (int index = e.getIndex0(); index <= e.getIndex1(); index++)
				{
					// Inserted in ascending order at range start plus own index, so the block
					// lands contiguously.
					thisToNested.add(listRange.getKey() + index, Tuple
							.createTuple(listIndex, index));
				}

				listRange = Tuple.createTuple(listRange.getKey(), listRange
						.getValue()
						+ nrAddedElements);

				// store the updated range
				nestedListRanges.set(listIndex, listRange);

				// Later elements of the same child move up within it. Example: range (2,5), one
				// element inserted at index 1: the new tuple goes to flat 3, the range becomes
				// (2,6), and flat 4 and 5 get inner indices 2 and 3.
				for (int index = listRange.getKey() + 1 + e.getIndex1(); index < listRange
						.getValue(); index++)
				{
					Tuple<Integer, Integer> mappedIndex = thisToNested
							.get(index);

					thisToNested.set(index, Tuple.createTuple(mappedIndex
							.getKey(), mappedIndex.getValue()
							+ nrAddedElements));
				}

				// correct the remainder of the nestedListRanges, adding the
				// added elements to the first and last element
				for (int index = listIndex + 1; index < nestedListRanges.size(); index++)
				{
					Tuple<Integer, Integer> otherListRange = nestedListRanges
							.get(index);

					nestedListRanges.set(index, Tuple.createTuple(
							otherListRange.getKey() + nrAddedElements,
							otherListRange.getValue() + nrAddedElements));
				}

				fireIntervalAdded(listRange.getKey() + e.getIndex0(), listRange
						.getKey()
						+ e.getIndex1());
			}
		}

		public synchronized void intervalRemoved(ListDataEvent e)
		{
			int listIndex = indexOfObservedList(e.getSource());
			if (listIndex >= 0)
			{
				Tuple<Integer, Integer> listRange = nestedListRanges
						.get(listIndex);

				int nrRemovedElements = e.getIndex1() - e.getIndex0() + 1;

				/**
				 * remove the elements, then subtract the difference from the
				 * end of the range and from all successors
				 */
				for (int index = e.getIndex1(); index >= e.getIndex0(); index--)
				{
					// Removed from the highest index down so the remaining positions stay valid.
					thisToNested.remove(listRange.getKey() + index);
				}

				listRange = Tuple.createTuple(listRange.getKey(), listRange
						.getValue()
						- nrRemovedElements);

				// store the updated range
				nestedListRanges.set(listIndex, listRange);

				// Later elements of the same child now start at range start plus index0 and move
				// down by the count.
				for (int index = listRange.getKey() + e.getIndex0(); index < listRange
						.getValue(); index++)
				{
					Tuple<Integer, Integer> mappedIndex = thisToNested
							.get(index);

					thisToNested.set(index, Tuple.createTuple(mappedIndex
							.getKey(), mappedIndex.getValue()
							- nrRemovedElements));
				}

				// correct the remainder of the nestedListRanges, subtracting
				// the removed elements from the first and last element
				for (int index = listIndex + 1; index < nestedListRanges.size(); index++)
				{
					Tuple<Integer, Integer> otherListRange = nestedListRanges
							.get(index);

					nestedListRanges.set(index, Tuple.createTuple(
							otherListRange.getKey() - nrRemovedElements,
							otherListRange.getValue() - nrRemovedElements));
				}

				// The range start is unchanged by a removal inside the child, so it still gives
				// the flat positions.
				fireIntervalRemoved(listRange.getKey() + e.getIndex0(),
						listRange.getKey() + e.getIndex1());
			}
		}

	}
}
