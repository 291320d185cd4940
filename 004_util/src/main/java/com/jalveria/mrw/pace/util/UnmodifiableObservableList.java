/*
 * Read-only view over an ObservableList that relays its change events. Reads go either straight to
 * the source or through a Collections.unmodifiableList wrapper of it, so iterators, list iterators
 * and subList views reject modification too, while the view's own mutators throw
 * UnsupportedOperationException. The view registers itself as a listener on the source and
 * re-fires each event with the same indexes to its own listeners through a lazily created
 * ListChangeSupport. cleanupAndDisconnect removes that registration.
 */
package com.jalveria.mrw.pace.util;

import com.jgoodies.binding.list.ObservableList;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class UnmodifiableObservableList<E> implements ObservableList<E>, ListDataListener, Disposable{
	private ObservableList<E> list;
	/**
	 * Unmodifiable wrapper used for reads that hand out iterators or sub-views.
	 */
	private List<E> unmodifyableList;
	
	public UnmodifiableObservableList(ObservableList<E> list) {
		this.list = list;
		// The wrapper is a live view, so later source changes show through it without rebuilding.
		unmodifyableList = Collections.unmodifiableList(list);
		list.addListDataListener(this);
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

	public boolean contains(Object o) {
		return list.contains(o);
	}

	public boolean containsAll(Collection<?> c) {
		return list.containsAll(c);
	}

	public E get(int index) {
		return unmodifyableList.get(index);
	}

	public int indexOf(Object o) {
		return list.indexOf(o);
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public Iterator<E> iterator() {
		return unmodifyableList.iterator();
	}

	public int lastIndexOf(Object o) {
		return list.lastIndexOf(o);
	}

	public ListIterator<E> listIterator() {
		return unmodifyableList.listIterator();
	}

	public ListIterator<E> listIterator(int index) {
		return unmodifyableList.listIterator(index);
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

	public int size() {
		return list.size();
	}

	public List<E> subList(int fromIndex, int toIndex) {
		// The sublist is a live read-only window onto the source range.
		return unmodifyableList.subList(fromIndex, toIndex);
	}

	public Object[] toArray() {
		return unmodifyableList.toArray();
	}

	public <T> T[] toArray(T[] array) {
		return unmodifyableList.toArray(array);
	}

	public Object getElementAt(int index) {
		return unmodifyableList.get(index);
	}

	public int getSize() {
		return unmodifyableList.size();
	}

	/**
	 * Created on the first listener registration or relayed event, so it exists once the source
	 * has fired even if nobody listens here.
	 */
	private ListChangeSupport lcs = null;

	private ListChangeSupport getListChangeSupport() {
		if (lcs == null) {
			lcs = new ListChangeSupport(this);
		}
		return lcs;
	}

	public void addListDataListener(ListDataListener arg0) {
		getListChangeSupport().addListDataListener(arg0);
	}

	public void removeListDataListener(ListDataListener arg0) {
		getListChangeSupport().removeListDataListener(arg0);
	}

	/**
	 * Index range and type are copied from the source event, since positions here match the source
	 * one to one.
	 */
	public void contentsChanged(ListDataEvent e) {
		getListChangeSupport().fireContentsChanged(e.getIndex0(), e.getIndex1(), e.getType());
	}

	public void intervalAdded(ListDataEvent e) {
		getListChangeSupport().fireIntervalAdded(e.getIndex0(), e.getIndex1());
	}

	public void intervalRemoved(ListDataEvent e) {
		getListChangeSupport().fireIntervalRemoved(e.getIndex0(), e.getIndex1());
	}

	/**
	 * Only the source registration is removed; listeners on this view stay registered, unlike in
	 * SortedObservableList.
	 */
	public void cleanupAndDisconnect() {
		list.removeListDataListener(this);
	}
	
}
