/*
 * Presents, as a read-only observable list, the values that one property path takes on each
 * element of a source list, so element i here is the property value of source element i. A
 * parallel list of NestedProperty entries, one per source element, holds that mapping, and every
 * read calls getValue on an entry at that moment. When the source is itself an ObservableList, its
 * add, remove and change events rebuild the matching entries and are re-fired to this list's
 * listeners at the same indexes. Each entry carries two listeners: one on the NestedProperty for a
 * replaced value, one on the value itself when it is a JavaBean, so edits inside a value also
 * reach listeners. cleanupAndDisconnect unhooks all of these.
 */
package com.jalveria.mrw.pace.util;

import com.jalveria.aspects.observable.JavaBean;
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

public class NestedPropertyOnListObservableList<E> implements ObservableList<E>, Disposable {
	private List<?> list;
	/**
	 * One entry per source element, in source order; its size is the size this list reports.
	 */
	private List<NestedProperty> nestedProperties = new ArrayList<NestedProperty>();
	/**
	 * Put on every NestedProperty entry; it moves the nested listener from the old value to the
	 * new one and reports a content change at that entry's index.
	 */
	private PropertyChangeListener filterListener = null;
	/**
	 * Put on each current property value that is a JavaBean, so a change inside that value becomes
	 * a content change at its index.
	 */
	private NestedPropertyNestedChangeListener nestedChangeListener = new NestedPropertyNestedChangeListener();
	
	private ListListener listListener = new ListListener();
	private String property;

	public NestedPropertyOnListObservableList(List<?> list, String property) {
		super();
		this.list = list;
		this.property = property;
		// Only an ObservableList source can report later changes; a plain List is read once here
		// and its later changes are not tracked.
		if (list instanceof ObservableList<?>) {
			((ObservableList<?>)list).addListDataListener(listListener);
		}
				
		filterListener = new NestedPropertyPropertyChangeListener();
		
		if (list.size() > 0) {
			// Builds entry i for source element i; a three-element source yields entries 0 to 2
			// and one interval-added event for 0..2.
			for (int i = 0; i <= list.size()-1; i++) {
				Object bean = list.get(i);
				NestedProperty nestedProperty = new DefaultNestedProperty(bean, property);
				nestedProperties.add(i, nestedProperty);
				((JavaBean)nestedProperty).addPropertyChangeListener(filterListener);
				
				Object prop = nestedProperty.getValue();
				// Only bean values are watched for inner changes; a null or plain value is
				// reported only through filterListener when it is replaced.
				if ((prop != null) && (prop instanceof JavaBean)) {
					((JavaBean)prop).addPropertyChangeListener(nestedChangeListener);					
				}
			}
			fireIntervalAdded(0, list.size()-1);
		}
	}

    // ======= Unsupported ========

    /* (non-Javadoc)
	 * @see java.util.List#add(java.lang.Object)
	 */
	@Override
	public boolean add(E o) {
		// The mutators in this section throw; contents change only through the source list's
		// events.
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	/* (non-Javadoc)
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	@Override
	public void add(int index, E element) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends E> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(int index, Collection<? extends E> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	/* (non-Javadoc)
	 * @see java.util.List#clear()
	 */
	@Override
	public void clear() {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	// ======== Supported =========
	
	/* (non-Javadoc)
	 * @see java.util.List#contains(java.lang.Object)
	 */
	public synchronized boolean contains(Object object) {
		// Null is never reported as contained, even when some property value is null; other
		// objects are matched with equals against each current value.
		if (object == null)
		{
			return false;
		}
		for (NestedProperty nestedProp: nestedProperties) {
			if (object.equals(nestedProp.getValue()))
			{
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.util.List#containsAll(java.util.Collection)
	 */
	public synchronized boolean containsAll(Collection<?> c) {
		for (Object o: c) {
			if (!contains(o)) {
				return false;
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.util.List#get(int)
	 */
	public synchronized E get(int index) {
		// The value is read at each call, so it is the property's current value; the unchecked
		// cast means a wrong element type only fails at the caller.
		return (E) nestedProperties.get(index).getValue();
	}

	/* (non-Javadoc)
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public synchronized int indexOf(Object object) {
		if (object == null)
		{
			return -1;
		}
		// Returns the first match; for values [a, b, a], indexOf(a) gives 0 while lastIndexOf(a)
		// gives 2.
		int origIndex = 0;
		for (NestedProperty nestedProp: nestedProperties) {
			if (object.equals(nestedProp.getValue()))
			{
				return origIndex;
			}
			origIndex++;
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see java.util.List#isEmpty()
	 */
	public synchronized boolean isEmpty() {
		// isEmpty reads nestedProperties, the same list that size and get read.
		return nestedProperties.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.List#iterator()
	 */
	public synchronized Iterator<E> iterator() {
		// Only creating the iterator holds the lock; next goes through the synchronized get while
		// hasNext reads the size directly, so a source change during iteration shifts the
		// positions seen.
		return new Iterator<E>() {
			private int filteredIndex = 0;
			
			/* (non-Javadoc)
			 * @see java.util.Iterator#hasNext()
			 */
			public boolean hasNext() {
				if (filteredIndex < nestedProperties.size()) { 
					return true;
				}
				return false;
			}

			/* (non-Javadoc)
			 * @see java.util.Iterator#next()
			 */
			public E next() {
				return get(filteredIndex++);
			}

			/* (non-Javadoc)
			 * @see java.util.Iterator#remove()
			 */
			public void remove() {
				throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");				
			}
			
		};
	}

	/* (non-Javadoc)
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	public synchronized int lastIndexOf(Object object) {
		if (object == null)
		{
			return -1;
		}
		// Scans from the end so the highest matching index wins.
		for (int origIndex = nestedProperties.size()-1; origIndex >= 0; origIndex--) {
			if (object.equals(nestedProperties.get(origIndex).getValue()))
			{
				return origIndex;
			}
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator()
	 */
	public ListIterator<E> listIterator() {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement listIterator");
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator<E> listIterator(int index) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement listIterator");
	}

	/* (non-Javadoc)
	 * @see java.util.List#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(Object o) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");
	}

	/* (non-Javadoc)
	 * @see java.util.List#remove(int)
	 */
	@Override
	public E remove(int index) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");
	}

	/* (non-Javadoc)
	 * @see java.util.List#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");
	}

	/* (non-Javadoc)
	 * @see java.util.List#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement retain");
	}

	/* (non-Javadoc)
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	@Override
	public E set(int index, E element) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement set");
	}

	/* (non-Javadoc)
	 * @see java.util.List#size()
	 */
	public synchronized int size() {
		return nestedProperties.size();
	}

	/* (non-Javadoc)
	 * @see java.util.List#subList(int, int)
	 */
	public synchronized List<E> subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement subList");
	}

	/* (non-Javadoc)
	 * @see java.util.List#toArray()
	 */
	public synchronized Object[] toArray() {
		// A snapshot of the values at call time; later changes do not alter the returned array.
		Object[] arrayList = new Object[nestedProperties.size()];
		for (int i = 0; i < nestedProperties.size(); i++) {
			arrayList[i] = nestedProperties.get(i).getValue();
		}
		return arrayList;
	}

	/* (non-Javadoc)
	 * @see java.util.List#toArray(T[])
	 */
	public synchronized <T> T[] toArray(T[] a) {
		// Fills the array that ArraysUtil.assureLength returns for the needed length; when it is
		// longer, the slot after the last value is set to null, so 2 values in a 4-slot array fill
		// slots 0 and 1, null slot 2 and leave slot 3 as it was.
		Object[] arrayList = ArraysUtil.assureLength(a, nestedProperties.size());
		for (int i = 0; i < nestedProperties.size(); i++) {
			arrayList[i] = nestedProperties.get(i).getValue();
		}
		if (arrayList.length > nestedProperties.size()) {
			arrayList[nestedProperties.size()] = null;
		}
		return (T[])arrayList;
	}
	
	// ======== ListModel ========
	
	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public synchronized Object getElementAt(int index) {
		return get(index);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public synchronized int getSize() {
		return size();
	}

	// ======== ListDataListener ========
	
	private class NestedPropertyNestedChangeListener implements PropertyChangeListener {
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			// Finds the bean by equals among the current values and reports only the first match;
			// the same bean at 1 and 3 yields an event for index 1 only.
			int index = indexOf(evt.getSource());
			if (index >= 0) {
				// CONTENT_DATA_CHANGED marks an edit inside a value, as opposed to the value being
				// replaced.
				fireContentsChanged(index, index, ImprovedListDataEvent.CONTENT_DATA_CHANGED);
			}
		}
	}

	private class NestedPropertyPropertyChangeListener implements PropertyChangeListener {
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			// The property now points at a different value, so the inner listener moves from the
			// old bean to the new one.
			if (evt.getOldValue() instanceof JavaBean) {
				((JavaBean)evt.getOldValue()).removePropertyChangeListener(nestedChangeListener);
			}
			if (evt.getNewValue() instanceof JavaBean) {
				((JavaBean)evt.getNewValue()).addPropertyChangeListener(nestedChangeListener);
			}
			// The event source is the NestedProperty entry, so its position in the entry list is
			// the index to report.
			int index= nestedProperties.indexOf(evt.getSource());
			NestedPropertyOnListObservableList.this.fireContentsChanged(index, index, ListDataEvent.CONTENTS_CHANGED);
		}
	}
	private class ListListener implements ListDataListener {
		public void contentsChanged(ListDataEvent e) {
			// A source content change is handled as removing and re-adding the same range, so
			// entries are rebuilt on the new source elements and listeners get a removal followed
			// by an addition; any other type is ignored.
			if (e.getType() == ListDataEvent.CONTENTS_CHANGED) {
				intervalRemoved(e);
				intervalAdded(e);
			}
		}

		public void intervalAdded(ListDataEvent e) {
			// Inserting in ascending order keeps entries aligned with the source; an addition at
			// 2..3 inserts at 2 and then at 3.
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				Object bean = list.get(i);
				NestedProperty nestedProperty = new DefaultNestedProperty(bean, property);
				nestedProperties.add(i, nestedProperty);
				((JavaBean)nestedProperty).addPropertyChangeListener(filterListener);

				Object prop = nestedProperty.getValue();
				if (prop instanceof JavaBean) {
					((JavaBean)prop).addPropertyChangeListener(nestedChangeListener);					
				}
			}

			fireIntervalAdded(e.getIndex0(), e.getIndex1());
		}

		public void intervalRemoved(ListDataEvent e) {
			// Removing from the highest index down keeps the lower indexes valid; a range 1..3
			// removes 3, then 2, then 1.
			for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
				NestedProperty nestedProperty = nestedProperties.get(i);
				// The inner listener is detached before the entry goes, because the value can only
				// be reached through the entry.
				Object prop = nestedProperty.getValue();
				if (prop instanceof JavaBean) {
					((JavaBean)prop).removePropertyChangeListener(nestedChangeListener);					
				}
				nestedProperties.remove(i);
				((JavaBean)nestedProperty).removePropertyChangeListener(filterListener);
				nestedProperty = null;
			}
			fireIntervalRemoved(e.getIndex0(), e.getIndex1());
		}
		
	
	}

	/* (non-Javadoc)
	 * @see Disposable#cleanupAndDisconnect()
	 */
	public void cleanupAndDisconnect() {
		// Own listeners go first, so the removal event fired below reaches no one, and the source
		// is then unhooked so no further events rebuild entries.
		if (lcs != null) {
			lcs.removeAllListDataListeners();
		}
		if (list instanceof ObservableList ) {
			((ObservableList<?>)list).removeListDataListener(listListener);
		}
		if (list.size()>0) {
			// Reuses intervalRemoved to detach both listeners from every entry.
			listListener.intervalRemoved(new ListDataEvent(list, ListDataEvent.INTERVAL_REMOVED, 0, nestedProperties.size() -1));
		}
		nestedProperties.clear();
	}

	/**
	 * @return the property
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * @return the list
	 */
	public List<?> getList() {
		return list;
	}
	
	/**
	 * Created lazily on first listener registration or first fired event.
	 */
	private ListChangeSupport lcs = null;
	/* (non-Javadoc)
	 * @see com.jgoodies.binding.list.ObservableList#addListDataListener(javax.swing.event.ListDataListener)
	 */
	public void addListDataListener(ListDataListener l) {
		getListChangeSupport().addListDataListener(l);
	}
	/* (non-Javadoc)
	 * @see com.jgoodies.binding.list.ObservableList#removeListDataListener(javax.swing.event.ListDataListener)
	 */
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
	 * Public so that code outside can fire content events with a chosen type, including
	 * CONTENT_DATA_CHANGED.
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

	
}
