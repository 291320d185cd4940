/*
 * Presents the current value of one NestedProperty as a read-only observable list with zero or one
 * element: empty when the value is null, otherwise the value at index 0. The adapter listens on
 * the NestedProperty and turns value changes into interval-added, interval-removed or
 * contents-changed events at index 0, moving an inner listener to whichever value is current. That
 * inner listener reports edits inside a JavaBean value as CONTENT_DATA_CHANGED at index 0. Reads
 * call getValue each time instead of keeping a copy, and cleanupAndDisconnect removes both
 * listeners and the list listeners.
 */
package com.jalveria.mrw.pace.util;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.util.ArraysUtil;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class NestedPropertyToObservableListAdapter<T> implements ObservableList<T>, PropertyChangeListener, Disposable {
	/**
	 * The source of the single element; the cast to JavaBean in the constructor requires it to be
	 * one.
	 */
	private NestedProperty property;
	/**
	 * Sits on the current value while it is a JavaBean, reporting edits inside it.
	 */
	private NestedPropertyListener listener = new NestedPropertyListener();

	public NestedPropertyToObservableListAdapter(NestedProperty property) {
		super();
		this.property = property;
		((JavaBean)property).addPropertyChangeListener(this);
		Object value = property.getValue();
		if (value != null) {
			if (value instanceof JavaBean) {
				((JavaBean)value).addPropertyChangeListener(listener);
			}
		}
		
	}

	/* (non-Javadoc)
	 * @see Disposable#cleanupAndDisconnect()
	 */
	public void cleanupAndDisconnect() {
		if (lcs != null) {
			lcs.removeAllListDataListeners();
			// Cleared so a later listener registration starts a fresh support object.
			lcs = null;
		}
		((JavaBean)property).removePropertyChangeListener(this);
		// Detaches from the value current at this moment, which is the one propertyChange last
		// attached to.
		Object value = property.getValue();
		if (value != null) {
			if (value instanceof JavaBean) {
				((JavaBean)value).removePropertyChangeListener(listener);
			}
		}
	}

	// ======= Unsupported ========

	/* (non-Javadoc)
	 * @see java.util.List#add(java.lang.Object)
	 */
	@Override
	public boolean add(T o) {
		// The mutators in this section throw; the list changes only when the property value
		// changes.
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	/* (non-Javadoc)
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	@Override
	public void add(int index, T element) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends T> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement addAll");
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(int index, Collection<? extends T> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement addAll");
	}

	/* (non-Javadoc)
	 * @see java.util.List#clear()
	 */
	@Override
	public void clear() {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement clear");
	}

	// ======== Supported =========
	
	/* (non-Javadoc)
	 * @see java.util.List#contains(java.lang.Object)
	 */
	public boolean contains(Object arg0) {
		Object value = property.getValue();
		// Compares by identity, not equals, so an equal but distinct object gives false, and null
		// is never contained.
		if ((value != null) && (value == arg0)) {
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection<?> arg0) {
		// An empty collection gives true, a single element gives true only if it is the value, and
		// two or more give false, even [v, v].
		if (arg0.size() == 0) {
			return true;
		}
		if ((arg0.size() == 1) && contains(arg0.iterator().next())) {
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see java.util.List#get(int)
	 */
	public T get(int arg0) {
		Object value = property.getValue();
		// Only index 0 can exist; get(1) with a value set throws with "List size is 1", and get(0)
		// with a null value throws with "List size is 0".
		if (arg0 == 0) {
			if (value == null) {
				throw new IndexOutOfBoundsException("index " + arg0 + " not available. List size is 0");
			} else {
				return (T) value;
			}
		} else {
			throw new IndexOutOfBoundsException("index " + arg0 + " not available. List size is " + ((value == null) ? "0" : "1"));
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public int indexOf(Object arg0) {
		// Identity match, as in contains; there is at most one position, so lastIndexOf gives the
		// same answer.
		if ((arg0 != null) && (arg0 == property.getValue())) {
			return 0;
		} else {
			return -1;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#isEmpty()
	 */
	public boolean isEmpty() {
		if (property.getValue() == null) {
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#iterator()
	 */
	public Iterator<T> iterator() {
		if (!isEmpty()) {
			// The iterator works over a fresh array list holding the value read now, so it is a
			// snapshot and does not follow later changes.
			List<Object> list = Arrays.asList(new Object[] {property.getValue()});
			return (Iterator<T>) list.iterator();
		} else {
			List<Object> list = Arrays.asList(new Object[] {});
			return (Iterator<T>) list.iterator();
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	public int lastIndexOf(Object arg0) {
		return indexOf(arg0);
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator()
	 */
	public ListIterator<T> listIterator() {
		if (!isEmpty()) {
			List<Object> list = Arrays.asList(new Object[] {property.getValue()});
			return (ListIterator<T>) list.listIterator();
		} else {
			List<Object> list = Arrays.asList(new Object[] {});
			return (ListIterator<T>) list.listIterator();
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator<T> listIterator(int arg0) {
		if (!isEmpty()) {
			List<Object> list = Arrays.asList(new Object[] {property.getValue()});
			// Bounds come from the array list: listIterator(1) is valid on the one-element list
			// and starts at its end, while on the empty list any index but 0 throws
			// IndexOutOfBoundsException.
			return (ListIterator<T>) list.listIterator(arg0);
		} else {
			List<Object> list = Arrays.asList(new Object[] {});
			return (ListIterator<T>) list.listIterator(arg0);
		}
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
	public T remove(int index) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");
	}

	/* (non-Javadoc)
	 * @see java.util.List#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement removeAll");
	}

	/* (non-Javadoc)
	 * @see java.util.List#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement retainAll");
	}

	/* (non-Javadoc)
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	@Override
	public T set(int index, T element) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement set");
	}

	/* (non-Javadoc)
	 * @see java.util.List#size()
	 */
	public int size() {
		// Size follows the value: 0 for null, 1 otherwise.
		return property.getValue() == null ? 0 : 1;
	}

	/* (non-Javadoc)
	 * @see java.util.List#subList(int, int)
	 */
	public List<T> subList(int fromIndex, int toIndex) {
		// A request covering the element of a non-empty list returns this list itself, so it stays live.
		// Other ranges get a new empty list.
		if (!isEmpty() && (fromIndex <= 0) && (toIndex == 1)) {
			return this;
		} else {
			return new ArrayList<T>();
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#toArray()
	 */
	public Object[] toArray() {
		if (isEmpty()) {
			// A new array each call, holding the value read at call time.
			return new Object[] {};
		} else {
			return new Object[] {property.getValue()};
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#toArray(T[])
	 */
	public <E> E[] toArray(E[] arg0) {
		if (!isEmpty()) {
			// Writes the value into slot 0 of the array assureLength returns for length 1, and
			// nulls slot 1 when that array is longer; when the list is empty the argument comes
			// back with no slot changed.
			Object[] arrayList = ArraysUtil.assureLength(arg0, 1);
			arrayList[0] = property.getValue();
			if (arrayList.length > 1) {
				arrayList[1] = null;
			}
			return (E[])arrayList;
		} else {
			return arg0;
		}
	}

	// ======== ListModel ========
	
	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index) {
		return get(index);
	}

	/* (non-Javadoc)
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize() {
		return size();
	}

	// ======== PropertyChangeListener ========
	
	/* (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Null to a value reports an addition at 0; a value to null reports a removal at 0; one
		// value replaced by another reports a content change at 0, with the inner listener moved
		// each time.
		if ((event.getOldValue() == null) && (event.getNewValue() != null)) {
			((JavaBean)event.getNewValue()).addPropertyChangeListener(listener);
			fireIntervalAdded(0, 0);
		} else if ((event.getOldValue() != null) && (event.getNewValue() == null)) {
			((JavaBean)event.getOldValue()).removePropertyChangeListener(listener);
			fireIntervalRemoved(0, 0);
		} else {
			((JavaBean)event.getOldValue()).removePropertyChangeListener(listener);
			((JavaBean)event.getNewValue()).addPropertyChangeListener(listener);
			fireContentsChanged(0, 0, ListDataEvent.CONTENTS_CHANGED);
		}
	}

	// ========= PropertyListener ========
	
	private class NestedPropertyListener implements PropertyChangeListener {
		/* (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			// Any change inside the current value becomes a content change at index 0, typed apart
			// from a replacement.
			NestedPropertyToObservableListAdapter.this.fireContentsChanged(0, 0, ImprovedListDataEvent.CONTENT_DATA_CHANGED);
		}
	}
	
	/**
	 * Created lazily on first listener registration or first fired event, and dropped again in
	 * cleanupAndDisconnect.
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
	 * Public so that code outside can fire content events with a chosen type at index 0.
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
