/*
 * Sorts the elements of a source list by a nested bean property, read with Apache Commons
 * BeanUtils PropertyUtils.getNestedProperty, and leaves out elements whose property is null or
 * whose path runs into a null. The source first passes through a FilteredObservableList using
 * NestedPropertyNotNullFilter, and that filtered list is what the SortedObservableList superclass
 * sorts. A second chain, a NestedPropertyOnListObservableList on the same source plus a not-null
 * filter on it, is used only to forward change events to the listeners of the filtered list and of
 * the sorted list. cleanupAndDisconnect tears down all chains.
 */
package com.jalveria.mrw.pace.util;

import com.jgoodies.binding.list.ObservableList;

import java.lang.reflect.InvocationTargetException;
import java.util.Comparator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

public class SortedOnNotNullNestedPropertyObservableList<E,P> extends SortedObservableList<E>{
	
	private NestedPropertyOnListObservableList<P> nestedPropertyList;
	private FilteredObservableList<P> filteredNestedPropertyList;
	/**
	 * Compares two elements by their nested property values; a null anywhere on the path yields
	 * null, which is handed to the property comparator as is, and reflection failures are rethrown
	 * unchecked.
	 */
	private static final class NestedPropertyComparator<E,P> implements Comparator<E>{
			private final String nestedPropertyName;
			private final Comparator<P> nestedPropertyComparator;
	
			public NestedPropertyComparator(String nestedPropertyName,
					Comparator<P> nestedPropertyComparator) {
				this.nestedPropertyComparator = nestedPropertyComparator;
				this.nestedPropertyName = nestedPropertyName;
			}
	
			public int compare(E o1, E o2) {
				return nestedPropertyComparator.compare(getNestedProperty(o1), getNestedProperty(o2));
			}
	
			@SuppressWarnings("unchecked")
			protected P getNestedProperty(E o1) {
				try {
					return (P)PropertyUtils.getNestedProperty(o1, nestedPropertyName);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				} catch (InvocationTargetException e) {
					throw new RuntimeException(e);
				} catch (NoSuchMethodException e) {
					throw new RuntimeException(e);
				} catch (NestedNullException e) {
					return null;
				}
			}
	
		}

	/**
	 * An element is visible only when the property path resolves to a non-null value; a null
	 * partway down the path hides it too.
	 */
	private static final class NestedPropertyNotNullFilter<E> implements Filter<E> {
		private final String nestedPropertyName;
	
		public NestedPropertyNotNullFilter(String nestedPropertyName) {
			this.nestedPropertyName = nestedPropertyName;
		}
	
		public boolean isVisible(E obj) {
			try {
				if(PropertyUtils.getNestedProperty(obj, nestedPropertyName) != null) {
					return true;
				} else {
					return false;
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (NestedNullException e) {
				return false;
			}
		}
	
	}
	
	public SortedOnNotNullNestedPropertyObservableList (ObservableList<E> list, final String nestedPropertyName) {
		// Natural ordering, so property values must be Comparable.
		this(list, nestedPropertyName, SortedObservableList.<P>naturalComparator());
	}

	public SortedOnNotNullNestedPropertyObservableList(ObservableList<E> list, final String nestedPropertyName,
			Comparator<P> nestedPropertyComparator) {
		// The filtered list is built in a static method because no instance code may run before
		// the super call.
		super(createFilteredList(list, nestedPropertyName), new NestedPropertyComparator<E,P>(nestedPropertyName, nestedPropertyComparator));
		nestedPropertyList = new NestedPropertyOnListObservableList<P>(list, nestedPropertyName);
		filteredNestedPropertyList = new FilteredObservableList<P>(nestedPropertyList, new  FilteredObservableList.NotNullFilter<P>());

		this.nestedPropertyList.addListDataListener(new ListDataListener() {

			// Only change events are forwarded; the event is passed unchanged, so the receiving
			// listener uses its indexes as given.
			public void contentsChanged(ListDataEvent e) {
				//call item changed for the filtered list
				SortedOnNotNullNestedPropertyObservableList.this.getFilteredList().getListDataListener().contentsChanged(e);
			}

			// Additions and removals from this chain are ignored here.
			public void intervalAdded(ListDataEvent e) {
			}

			public void intervalRemoved(ListDataEvent e) {
			}
			
		});
		this.filteredNestedPropertyList.addListDataListener(new ListDataListener() {

			// Same forwarding one level up, into the superclass's own source listener.
			public void contentsChanged(ListDataEvent e) {
				//call item changed for the sorted list
				SortedOnNotNullNestedPropertyObservableList.super.getListDataListener().contentsChanged(e);
			}

			public void intervalAdded(ListDataEvent e) {
			}

			public void intervalRemoved(ListDataEvent e) {
			}
			
		});
	}
	
	/**
	 * Return the original list
	 */
	public ObservableList<E> getOriginalList() {
		// Goes through the filtered list to reach the unfiltered source.
		return getFilteredList().getOriginalList();
	}	

	@SuppressWarnings("unchecked")
	public FilteredObservableList<E> getFilteredList() {
		// The superclass wraps the list from createFilteredList, hence the cast.
		return (FilteredObservableList<E>)super.getOriginalList();
	}

	private static <E> FilteredObservableList<E> createFilteredList(
			ObservableList<E> list,
			final String nestedPropertyName) {
		return new FilteredObservableList<E>(list, new NestedPropertyNotNullFilter<E>(nestedPropertyName));
	}

	@Override
	public void cleanupAndDisconnect() {
		// The helper chain is released first, then the filtered list, and last the superclass
		// detaches from the filtered list and drops its own listeners.
		nestedPropertyList.cleanupAndDisconnect();
		nestedPropertyList = null;
		filteredNestedPropertyList.cleanupAndDisconnect();
		filteredNestedPropertyList = null;
		getFilteredList().cleanupAndDisconnect();
		super.cleanupAndDisconnect();
	}

}
