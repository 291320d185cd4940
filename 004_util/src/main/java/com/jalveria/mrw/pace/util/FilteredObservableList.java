package com.jalveria.mrw.pace.util;

import com.jalveria.util.ArraysUtil;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A filtered view on an ObservableList.<br><br>
 * The list listens to
 * <ul>
 * <li>presence/removal changes of the original list
 * <li>property change events of the filter object to fully support filters
 * depending on the content of the object; if the filter fires a property
 * change event, a full refiltering of the content is initiated
 * </ul>
 *
 * @param <E>
 *         A class E that holds the elements of the list.
 */
public class FilteredObservableList<E> implements ObservableList<E>, Disposable {

	private ObservableList<E> list;

	/**
	 * One entry per element of the original list, in the same order: its position in this filtered
	 * view, or null when the filter hides it. Its size follows the original list's size.
	 */
	private List<Integer> origToFiltered = new ArrayList<Integer>();

	private Filter<E> filter;

	/**
	 * One entry per visible element, in ascending original order: the original index it comes
	 * from. The update code below keeps this list and origToFiltered as inverse mappings of each
	 * other.
	 */
	private List<Integer> filteredToOrig = new ArrayList<Integer>();

	/**
	 * ListDataListener that listens to the origList.
	 *
	 */
	private ListDataListener listDataListener = null;

	private PropertyChangeListener filterListener = null;

	private ListChangeSupport lcs = null;

	/**
	 * Create a new FilteredList with the content from <code>list</code> that
	 * will be filtered using the <code>filter</code>.
	 *
	 * @param list
	 *            List to filter
	 * @param filter
	 *            Filter to apply
	 */
	public FilteredObservableList(final ObservableList<E> list,
			final Filter<E> filter) {
		super();

		this.list = list;
		listDataListener = new ObservableListListDataListener();
		list.addListDataListener(listDataListener);

		this.filter = filter;
		this.list = list;

		// Only an observable filter gets a listener. With any other filter, a change in its rules
		// does not refilter the view.
		if (ObservableHelper.implementsObservable(filter)) {
			filterListener = new FilterPropertyChangeListener();
			ObservableHelper.addPropertyChangeListener(filter, filterListener);
		}

		// directly filter the content the original list already has
		if (list.getSize() > 0) {
			// Existing elements go through the same path as an insert of the whole range. This
			// builds both mappings from empty. No listener can be registered yet, so the resulting
			// intervalAdded reaches nobody.
			listDataListener.intervalAdded(new ListDataEvent(list,
					ListDataEvent.INTERVAL_ADDED, 0, list.getSize() - 1));
		}
	}

	/**
	 * @return ListDataListener
	 */
	protected ListDataListener getListDataListener() {
		return listDataListener;
	}

	public boolean add(final E element) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public void add(final int index, final E element) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public boolean addAll(final Collection<? extends E> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public boolean addAll(final int index, final Collection<? extends E> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public void clear() {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	public synchronized boolean contains(final Object element) {
		// The filter is asked about the element itself, not about its mapped position.
		if (list.contains(element) && filter.isVisible((E) element)) {
			return true;
		}

		return false;
	}

	public synchronized boolean containsAll(final Collection<?> c) {
		for (final Iterator iterator = c.iterator(); iterator.hasNext();) {
			final Object object = iterator.next();

			if (!contains(object)) {
				return false;
			}

		}

		return true;
	}

	public synchronized E get(final int index) {
		return list.get(filteredToOrig.get(index));
	}

	public synchronized int indexOf(final Object element) {
		final int origIndex = list.indexOf(element);
		if (origIndex < 0) {
			return -1;
		}

		// origToFiltered is indexed by original position. A null entry means the first equal
		// element of the original list is hidden.
		final Integer index = origToFiltered.get(origIndex);

		if (index == null) {
			return -1;
		}

		return index;
	}

	public synchronized boolean isEmpty() {
		return filteredToOrig.isEmpty();
	}

	public synchronized Iterator<E> iterator() {
		// Each step reads through get without a snapshot, so the iterator sees changes made during
		// iteration.
		return new Iterator<E>() {

			private int filteredIndex = 0;

			public boolean hasNext() {
				if (filteredIndex < filteredToOrig.size()) {
					return true;
				}

				return false;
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

	public synchronized int lastIndexOf(final Object element) {
		if (contains(element)) {
			return origToFiltered.get(list.lastIndexOf(element));
		}

		return -1;
	}

	public ListIterator<E> listIterator() {
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement listIterator");
	}

	public ListIterator<E> listIterator(final int index) {
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement listIterator");
	}

	public boolean remove(final Object element) {
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement remove");
	}

	public E remove(final int index) {
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement remove");
	}

	public boolean removeAll(final Collection<?> c) {
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement remove");
	}

	public boolean retainAll(final Collection<?> c) {
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement retain");
	}

    public E set(int index, E element) {
        throw new UnsupportedOperationException(
                "ImmutableObservableList doesn't implement set");
    }

	public synchronized int size() {
		return filteredToOrig.size();
	}

	public synchronized List<E> subList(final int fromIndex, final int toIndex) {
		throw new UnsupportedOperationException(
				"ImmutableObservableList doesn't implement subList");
	}

	public synchronized Object[] toArray() {
		final Object[] array = new Object[filteredToOrig.size()];
		for (int index = 0; index < filteredToOrig.size(); index++) {
			array[index] = list.get(filteredToOrig.get(index));
		}

		return array;
	}

	public synchronized <T> T[] toArray(final T[] a) {
		final T[] array = ArraysUtil.assureLength(a, filteredToOrig
				.size());
		for (int index = 0; index < filteredToOrig.size(); index++) {
			array[index] = (T) list.get(filteredToOrig.get(index));
		}

		// As the List contract asks, when the array is larger, the slot right after the last
		// element is set to null.
		if (array.length > filteredToOrig.size()) {
			array[filteredToOrig.size()] = null;
		}

		return array;
	}

	public synchronized Object getElementAt(final int index) {
		return get(index);
	}

	public synchronized int getSize() {
		return filteredToOrig.size();
	}

	public void addListDataListener(final ListDataListener l) {
		getListChangeSupport().addListDataListener(l);
	}

	public void removeListDataListener(final ListDataListener l) {
		getListChangeSupport().removeListDataListener(l);
	}

	/**
	 * Private method which initializes the listChangeSupport when it is needed
	 *
	 * @return The ListChangeSupport used to keep track of listeners
	 */
	private ListChangeSupport getListChangeSupport() {
		// Created lazily. The fire methods also go through here, so firing creates the support
		// even without listeners.
		if (lcs == null) {
			lcs = new ListChangeSupport(this);
		}
		return lcs;
	}

	/**
	 * Method that is required to be able to fire a contents changed list
	 * data event
	 *
	 * @param index0
	 * @param index1
	 * @param type
	 */
	public void fireContentsChanged(final int index0, final int index1,
			final int type) {
		getListChangeSupport().fireContentsChanged(index0, index1, type);
	}

	/**
	 * Method that is required to be able to fire a intervalAdded list
	 * data event
	 *
	 * @param index0
	 * @param index1
	 */
	private void fireIntervalAdded(final int index0, final int index1) {
		getListChangeSupport().fireIntervalAdded(index0, index1);
	}

	/**
	 * Method that is required to be able to fire a intervalRemoved list
	 * data event
	 *
	 * @param index0
	 * @param index1
	 */
	private void fireIntervalRemoved(final int index0, final int index1) {
		getListChangeSupport().fireIntervalRemoved(index0, index1);
	}

	private class ObservableListListDataListener implements ListDataListener {

		public synchronized void contentsChanged(final ListDataEvent e) {

            // A plain CONTENTS_CHANGED says nothing about which elements stayed, so the range is
            // dropped from both mappings and rebuilt. The removal must come first, because
            // intervalAdded with false inserts new origToFiltered entries.
            if (e.getType() == ListDataEvent.CONTENTS_CHANGED) {
                intervalRemoved(e);
                intervalAdded(e);
			} else {
                // CONTENT_DATA_CHANGED keeps original indexes, so each element is only re-checked
                // against the filter and its slot overwritten (flag true). Other event types are
                // ignored.
                if (e.getType() == ImprovedListDataEvent.CONTENT_DATA_CHANGED) {

                    for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
                        final E object = list.get(index);
                        // Each call below updates the mappings at once, so the next index reads
                        // the current state.
                        final Integer childIndex = origToFiltered.get(index);

                        // check if we just have to notify the modification or
                        // need to add/remove nodes
                        if (filter.isVisible(object)) {
                            if (childIndex == null) {
                                intervalAdded(new ListDataEvent(list, ListDataEvent.INTERVAL_ADDED, index,
                                        index), true);
                            } else {
                                // The element is still visible, so the change is passed on at its
                                // filtered position with the incoming type.
                                fireContentsChanged(childIndex, childIndex, e.getType());
                            }
                        } else if (childIndex != null) {
                            intervalRemoved(new ListDataEvent(list, ListDataEvent.INTERVAL_REMOVED, index,
                                    index), true);
                        } else {
                            // don't add the node for notification if its not filtered
                        }

                    }
                }
            }
		}

		public synchronized void intervalAdded(final ListDataEvent e) {
			intervalAdded(e, false);
		}

		/**
		 * intervalAdded with the possibility to change whether or not that the
		 * interval that is added to origToFiltered has to be added or that it
		 * already is added.<br><br>
		 * The feature is needed when a contentsChanged event is fired
		 *
		 * @param e
		 * 		described in javadoc javax.swing.event.ListDataEvent
		 * @param isNodesAlreadyInOrigToFiltered
		 * 		describes whether the interval we add is already in origToFiltered
		 * 		(true if its entries only need to be overwritten, false if they still need to be added)
		 */
		public synchronized void intervalAdded(final ListDataEvent e,
				final boolean isNodesAlreadyInOrigToFiltered) {


			// firstIndex is the filtered position just after the nearest visible element before
			// index0, or 0 when there is none. Example: with origToFiltered [0, null, 1], an
			// insert at 2 gives firstIndex 1.
			int firstIndex = 0;

			for (int index = e.getIndex0() - 1; index >= 0; index--) {
				if (origToFiltered.get(index) != null) {
					firstIndex = origToFiltered.get(index) + 1;
                    break;
				}
			}

			Integer lastIndex = null;

			// determine which nodes can be visible and map them in the
			// filteredToOrig list
			for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
				// Visible elements of the range take consecutive filtered positions from
				// firstIndex, as the range maps to one contiguous block of the filtered list.
				final E object = list.get(index);

				if (filter.isVisible(object)) {
					if (lastIndex != null) {
						lastIndex = lastIndex + 1;
					} else {
						lastIndex = firstIndex;
					}

					filteredToOrig.add(lastIndex, index);

					// when the nodes are already in origToFiltered they just
					// need to be overwritten instead of added
					if (isNodesAlreadyInOrigToFiltered) {
						origToFiltered.set(index, lastIndex);
					} else {
						origToFiltered.add(index, lastIndex);
					}

				} else {
					// we need to add the null values to the origToFiltered if
					// it wasn't there yet before
					if (isNodesAlreadyInOrigToFiltered) {
						origToFiltered.set(index, null);
					} else {
						origToFiltered.add(index, null);
					}
				}
			}

			final int nrAddedOrigNodes = e.getIndex1() - e.getIndex0() + 1;

			// adjust origToFiltered and filteredToOrig contents to correctly
			// keep the mappings by moving those values to the correct cell if
			// necessary
			if (lastIndex == null) {
				// When the overwritten range holds no visible element, nothing shifts, since
				// neither original indexes nor filtered positions moved.
				if (!isNodesAlreadyInOrigToFiltered) {
					// no new nodes have been added to the filtered list. Just
					// adjust the filteredToOrig.
					for (int index = firstIndex; index < filteredToOrig.size(); index++) {
						// Nothing visible was inserted. Only original indexes after the insert
						// move; filtered positions stay the same.
						filteredToOrig.set(index, filteredToOrig.get(index)
								+ nrAddedOrigNodes);
					}
				}
			} else {
				// some new nodes have been added to the filtered list
				// TODO when adding many new nodes the mapping between
				// origToFiltered and filteredToOrig contents is done more times
				// than we want to do. It will be more optimal to collect all
				// the nodes which we have to adjust in lists and afterwards do
				// the calculation of new destination indexes and adding them to
				// the list. After this do the actual transfers.

				final int nrAddedFilteredNodes = lastIndex - firstIndex + 1;

				// Example: original [a, b, c] with b hidden gives origToFiltered [0, null, 1] and
				// filteredToOrig [0, 2]. Inserting a visible x at 1 gives firstIndex 1 and
				// lastIndex 1. After the loop origToFiltered is [0, 1, null, 1], and this shift
				// makes it [0, 1, null, 2].
				for (int index = e.getIndex1() + 1; index < origToFiltered
						.size(); index++) {
					final Integer mappedIndex = origToFiltered.get(index);

					if (mappedIndex != null) {
						origToFiltered.set(index, mappedIndex
								+ nrAddedFilteredNodes);
					}
				}

				// now do the remapping on original list only if we aren't
				// processing a contentsChanged event
				if (!isNodesAlreadyInOrigToFiltered) {
					for (int index = lastIndex + 1; index < filteredToOrig
							.size(); index++) {
						// Entries after the new block still hold pre-insert original indexes. In
						// the example, [0, 1, 2] becomes [0, 1, 3].
						filteredToOrig.set(index, filteredToOrig.get(index)
								+ nrAddedOrigNodes);
					}

				}

				// One event covers the whole inserted block.
				fireIntervalAdded(firstIndex, lastIndex);
			}
		}


		public synchronized void intervalRemoved(final ListDataEvent e) {
			intervalRemoved(e, false);
		}

		/**
		 * intervalRemoved with the possibility to change whether or not that the
		 * interval that is removed from origToFiltered has to be removed or that
		 * its entries only have to be cleared.<br><br>
		 * The feature is needed when a contentsChanged event is fired
		 *
		 * @param e
		 * 		described in javadoc javax.swing.event.ListDataEvent
		 * @param isNodesAlreadyInOrigToFiltered
		 * 		describes whether the interval stays in origToFiltered
		 * 		(true if its entries only need to be cleared, false if they need to be removed)
		 */
		public synchronized void intervalRemoved(final ListDataEvent e, final boolean isNodesAlreadyInOrigToFiltered) {
			// we need to remove the filteredToOrig indexes, in the same time we
			// need to do the remapping of the indexes in both filteredToOrig and
			// origToFiltered

			Integer firstIndex = null;
			Integer lastIndex = null;

			// Walking backwards keeps the indexes not yet visited valid while entries are removed
			// from both lists. The range's visible elements form one contiguous filtered block,
			// which is removed from its top down.
			for (int index = e.getIndex1(); index >= e.getIndex0(); index--) {

				// remove the object from filteredToOrig and origToFiltered
				final Integer childIndex = origToFiltered.get(index);

				if (childIndex != null) {

					// iterating backwards, so the first found is the last index
					if (lastIndex == null) {
						lastIndex = childIndex;
					}
					firstIndex = childIndex;

					filteredToOrig.remove(childIndex.intValue());
				}

				if (isNodesAlreadyInOrigToFiltered) {
					// the nodes stay in origToFiltered, they just need to be
					// cleared instead of removed
					origToFiltered.set(index, null);
				} else {
					origToFiltered.remove(index);
				}
			}

			// adjust origToFiltered and filteredToOrig contents to correctly
			// keep the mappings
			if (!isNodesAlreadyInOrigToFiltered) {
				// nodes have been removed from the original. Adjust the
				// filteredToOrig.
				final int nrRemovedOrigNodes = e.getIndex1() - e.getIndex0() + 1;

				// Starting at firstIndex (or 0 when nothing visible was removed) and shifting only
				// entries above index0 leaves elements before the range untouched. Example:
				// original [a, b, c, d] with b hidden has filteredToOrig [0, 2, 3]; removing 1..2
				// leaves [0, 3], which becomes [0, 1] here.
				for (int index = firstIndex == null ? 0 : firstIndex; index < filteredToOrig
						.size(); index++) {
					final Integer integer = filteredToOrig.get(index);

					if (integer > e.getIndex0()) {
						filteredToOrig.set(index, integer
								- nrRemovedOrigNodes);
					}
				}
			}

			if (firstIndex != null && lastIndex != null) {
				// TODO when removing many nodes the mapping between
				// origToFiltered and filteredToOrig contents is done more times
				// than we want to do. It will be more optimal to collect all
				// the nodes which we have to adjust in lists and afterwards do
				// the calculation of new destination indexes and adding them to
				// the list. After this do the actual transfers.

				final int nrRemovedFilteredNodes = lastIndex - firstIndex + 1;

				// now do the corrections on the origToFiltered list
				for (int index = e.getIndex0(); index < origToFiltered.size(); index++) {
					// Every non-null entry from index0 on lay behind the removed block, so it
					// moves down by the block's size. With the flag true, the range entries are
					// null and are skipped. In the example, [0, null, 1, 2] is [0, 2] after
					// removal and [0, 1] here.
					final Integer integer = origToFiltered.get(index);

					if (integer != null) {
						origToFiltered.set(index, integer
								- nrRemovedFilteredNodes);
					}
				}

				fireIntervalRemoved(firstIndex, lastIndex);

			}

		}

	}

	/**
	 * Private class used to listen to changes to the filter, which cause the
	 * whole list to be filtered again.
	 *
	 */
	private class FilterPropertyChangeListener implements
			PropertyChangeListener {

		/**
		 * Handle the property change fired by the filter object.
		 *
		 * @param evt
		 * 		The PropertyChangeEvent fired by the filter
		 */
		public void propertyChange(final PropertyChangeEvent evt) {
			// FIXME we refilter every element of the list... better would be to
			// check if the change actually causes others to be
			// invisible/visible and adapt the list that way
			if (list.getSize() > 0) {
				// Any property change of the filter re-checks every element. Elements that stay
				// visible each fire a contents change, and elements that change state fire add or
				// remove events.
				listDataListener.contentsChanged(new ListDataEvent(list,
						ImprovedListDataEvent.CONTENT_DATA_CHANGED, 0, list.getSize() - 1));
			}
		}
	}

	/**
	 * @see com.jalveria.mrw.pace.util.Disposable#cleanupAndDisconnect()
	 */
	public void cleanupAndDisconnect() {
		// The view's own listeners are dropped before it is unhooked from the original list and
		// the filter.
		if (lcs != null) {
			lcs.removeAllListDataListeners();
			lcs = null;
		}
		list.removeListDataListener(listDataListener);

		if (filterListener != null) {
			ObservableHelper.removePropertyChangeListener(filter,
					filterListener);
		}
	}

	/**
	 * Method to give the currently used filter
	 *
	 * @return The current filter
	 */
	public Filter<E> getFilter() {
		return filter;
	}

	/**
	 * Method to retrieve the original list which is filtered by this class.
	 *
	 * @return The original list filtered using this class
	 */
	public ObservableList<E> getOriginalList() {
		return list;
	}

    public static final class NotNullFilter<E> implements Filter<E> {

        public boolean isVisible(E child) {
            // Hides null elements only.
            if (child != null) {
                return true;
            }

            return false;
        }

    }

}
