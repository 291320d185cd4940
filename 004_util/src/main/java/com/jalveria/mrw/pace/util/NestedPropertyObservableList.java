/*
 * Presents a read-only list of the non-null values of a list of NestedProperty objects, in their
 * original order, and reports changes to Swing ListDataListeners. Two index maps tie the views
 * together: origToFiltered gives each original position its filtered position or null, and
 * filteredToOrig gives each filtered position its original index. A listener on every property
 * moves an entry into or out of the view, or reports a content change, whenever that property's
 * value changes. A second listener on JavaBean values reports changes inside a value. All mutating
 * List methods throw, and cleanupAndDisconnect detaches every listener and drops the list
 * listeners.
 */
package com.jalveria.mrw.pace.util;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.util.ArraysUtil;
import com.jalveria.util.IdentityHashSet;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class NestedPropertyObservableList<E> implements ObservableList<E>, Disposable{
	/**
	 * Copy of the properties passed in, in their original order; every original index in this
	 * class is a position in this list.
	 */
	private List<NestedProperty> list;

	/**
	 * For each original index, the position of its value in the filtered view, or null when the
	 * value is null; always exactly as long as list.
	 */
	private List<Integer> origToFiltered = new ArrayList<Integer>();
	/**
	 * Inverse of origToFiltered for the non-null entries; its size is the visible size of the
	 * list.
	 */
	private List<Integer> filteredToOrig = new ArrayList<Integer>();
	/**
	 * Properties and nested values that currently carry a listener from this object, kept so
	 * cleanupAndDisconnect can detach them.
	 */
	private Set <JavaBean> filterListenerListeningList = new IdentityHashSet<JavaBean>(); 
	private Set <JavaBean> nestedChangeListenerListeningList = new IdentityHashSet<JavaBean>(); 
	
	

	private PropertyChangeListener filterListener = null;
	private NestedPropertyObservableList<E>.NestedPropertyNestedChangeListener nestedChangeListener = new NestedPropertyNestedChangeListener();


	/**
	 * Created on first use by getListChangeSupport and set back to null by cleanupAndDisconnect.
	 */
	private ListChangeSupport lcs = null;


	public NestedPropertyObservableList(List <? extends NestedProperty> l) {
		list = new ArrayList<NestedProperty>(l.size());
		list.addAll(l);
		filterListener = new NestedPropertyPropertyChangeListener();
		if (l.size() > 0) {
			Integer filteredIndex = null;
			// Positions are handed out in original order, so values [A, null, B] give
			// filteredToOrig [0, 2] and origToFiltered [0, null, 1]. Each property is cast to
			// JavaBean, so a property that is not one fails here.
			for (int i=0;i<=l.size()-1;i++) {
				NestedProperty np = l.get(i);
				((JavaBean)np).addPropertyChangeListener(filterListener);
				filterListenerListeningList.add((JavaBean)np);
				Object o = np.getValue();
				if (o!=null) {
					// filteredIndex starts as null so that the first non-null value gets position
					// 0.
					if (filteredIndex != null) filteredIndex++; else filteredIndex = 0;
					filteredToOrig.add(filteredIndex,i);
					origToFiltered.add(i,filteredIndex);
					// Only non-null JavaBean values get the nested listener; null entries stay
					// unmapped until a change event makes them visible.
					if (o instanceof JavaBean) {
						nestedChangeListenerListeningList.add((JavaBean)o);
						((JavaBean)o).addPropertyChangeListener(nestedChangeListener);

					}
				} else {
					origToFiltered.add(i,null);
				}
			}
			// Announces the whole filtered range as added.
			fireIntervalAdded(0,filteredToOrig.size()-1);
		}
	}

	/**
	 * Every mutating operation throws; the view changes only in response to property change
	 * events.
	 */
	public boolean add(E arg0) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");

	}

	public void add(int arg0, E arg1) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");

	}

	public boolean addAll(Collection<? extends E> arg0) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");

	}

	public boolean addAll(int arg0, Collection<? extends E> arg1) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");

	}

	public void clear() {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement add");

	}

	
	/**
	 * Searches all properties, hidden null ones included, comparing the argument with each value
	 * by equals; a null argument is never contained.
	 */
	public synchronized boolean contains(Object arg0) {
		if (arg0 == null) return false;
		for (NestedProperty np : list) {
			if (arg0.equals(np.getValue())) return true;
		}
		return false;
	}

	/**
	 * An empty collection returns true.
	 */
	public synchronized boolean containsAll(Collection<?> arg0) {
		for (Object o : arg0)
			if (!contains(o)) return false;
		return true;
	}

	
	public synchronized E get(int arg0) {
		// Maps the filtered position to an original index and reads that property's current value;
		// an out-of-range index throws from filteredToOrig.
		return (E) list.get(filteredToOrig.get(arg0)).getValue();
	}

	
	/**
	 * Returns the filtered position of the first property, in original order, whose value equals
	 * the argument, or -1 if none does or the match has no filtered position.
	 */
	public synchronized int indexOf(Object arg0) {
		if (arg0 == null) return -1;
		int i = 0;
		for (NestedProperty np : list) {
			if (arg0.equals(np.getValue())) {
				Integer index = origToFiltered.get(i);
				if (index == null) return -1;
				return index;
			}
			i++;
		}
		return -1;
	}

	public synchronized boolean isEmpty() {
		return filteredToOrig.isEmpty();

	}

	
	/**
	 * The iterator walks filtered positions through get and re-reads the size on each hasNext, so
	 * it sees entries added or removed while iterating.
	 */
	public synchronized Iterator<E> iterator() {
		return new Iterator<E>() {
			private int i = 0;
			public boolean hasNext() {
				if (i <filteredToOrig.size() ) return true;
				return false;
			}

			public E next() {
				return get(i++);
			}

			public void remove() {throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");}
		};

	}

	
	/**
	 * Same as indexOf, but scans the original list from the end.
	 */
	public synchronized int lastIndexOf(Object arg0) {
		if (arg0 == null) return -1;
		for (int i=list.size()-1;i>=0;i--) {
			if (arg0.equals(list.get(i).getValue())) {
				Integer index = origToFiltered.get(i);
				if (index == null) return -1;
				return index;
			}			
		}
		return -1;
	}

	public ListIterator<E> listIterator() {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement listIterator");

	}

	public ListIterator<E> listIterator(int arg0) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement listIterator");

	}

	public boolean remove(Object arg0) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");

	}

	public E remove(int arg0) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");

	}

	public boolean removeAll(Collection<?> arg0) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement remove");

	}

	public boolean retainAll(Collection<?> arg0) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement retain");

	}

	public E set(int arg0, E arg1) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement set");

	}

	
	public synchronized int size() {
		return this.filteredToOrig.size();
	}

	
	public synchronized List<E> subList(int arg0, int arg1) {
		throw new UnsupportedOperationException("ImmutableObservableList doesn't implement subList");

	}

	
	public synchronized Object[] toArray() {
		Object[] tmp = new Object[filteredToOrig.size()];
		for (int i=0;i<filteredToOrig.size();i++) {
			tmp[i] = list.get(filteredToOrig.get(i)).getValue();
		}
		return tmp;
	}

	
	public synchronized <T> T[] toArray(T[] arg0) {
		T[] tmp =  ArraysUtil.assureLength(arg0,filteredToOrig.size());
		for (int i=0;i<filteredToOrig.size();i++) {
			tmp[i] = (T) list.get(filteredToOrig.get(i)).getValue();
		}
		// As List.toArray requires, a larger array gets null just after the last element.
		if (tmp.length>filteredToOrig.size()) tmp[filteredToOrig.size()] = null;
		return tmp;
	}

	
	/**
	 * The ListModel view is the same filtered view as the List methods.
	 */
	public synchronized Object getElementAt(int index) {		
		return get(index);
	}

	
	public synchronized int getSize() {
		return filteredToOrig.size();
	}

/**
 * Forwards a contents-changed event for the given filtered range with the given event type; both
 * listeners use it to report updates to visible entries.
 */
public void nestedValueBecomesInvisible(int index0, int index1, int type) {
			getListChangeSupport().fireContentsChanged(index0, index1, type);
	}

	public void addListDataListener(ListDataListener l) {
		getListChangeSupport().addListDataListener(l);
	}

	public void removeListDataListener(ListDataListener l) {
		getListChangeSupport().removeListDataListener(l);
	}


	/**
	 * Lazily creates (if necessary) and returns the ListChangeSupport.
	 */
	private ListChangeSupport getListChangeSupport() {
		if (lcs == null) lcs = new ListChangeSupport(this);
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


	private class NestedPropertyNestedChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			// indexOf matches the changed bean by equals against the property values and returns
			// its filtered position, so that position is reported as changed; a bean not found in
			// the view is ignored.
			int origIndex = indexOf(evt.getSource());
			if (origIndex >= 0) {
				nestedValueBecomesInvisible(origIndex,origIndex,ImprovedListDataEvent.CONTENT_DATA_CHANGED);				
			}
		}
	}


	private class NestedPropertyPropertyChangeListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {

			//(de)register listeners
			if (evt.getOldValue() instanceof JavaBean ) {
				((JavaBean) evt.getOldValue()).removePropertyChangeListener(nestedChangeListener);
				// Moves the nested listener from the old value to the new one before the mapping
				// is updated, so changes inside the new value are reported.
				nestedChangeListenerListeningList.remove((JavaBean) evt.getOldValue());
			}
			if (evt.getNewValue() instanceof JavaBean) {
				((JavaBean) evt.getNewValue()).addPropertyChangeListener(nestedChangeListener);
				nestedChangeListenerListeningList.add((JavaBean) evt.getNewValue());
			}
			// Finds the property by equals in the original list; the source must be one of the
			// wrapped properties, since -1 would make list.get throw.
			int i = list.indexOf(evt.getSource());
			Object o = list.get(i).getValue();

			Integer filteredIndex = origToFiltered.get(i);

			// Four cases: the value appears (insert), the value is still present (content change
			// at its filtered position), the value disappears (remove), or the value stays null
			// (nothing is fired).
			if (o != null) {
				if (filteredIndex == null) {
					nestedValueBecomesVisible(i);
				} else {
					nestedValueBecomesInvisible(filteredIndex,filteredIndex,ListDataEvent.CONTENTS_CHANGED);				
				}
			} else {
				if (filteredIndex != null) {
					intervalRemoved(i); 
				}
			}
		}

		/**
		 * 
		 * Slide through existing list to find the place to put the entry.
		 * shift upwards all higher filtered positions of the following entries.
		 * TODO: if there is enough time this could be done smarter by looking if there is
		 * adjacent positions with non-null values and putting the new filteredToOrig 
	     * value in between
		 */
		public synchronized void nestedValueBecomesVisible(int index) {

			//this is the new index our item would be added to the end of the list in
			//if there is an origtofiltered value previous or equal to index
			//then insert at filteredToOrig+1.
			int filteredIndex = 0;

			//assumption:index is unique, first non null value would be correct mapping index,
			//eff of this code: linear but small most cases.
			
			for (int i=index;i>=0;i--) {
				//if we want to make this more efficient we need to put all items into an array on init
				if (origToFiltered.get(i)!= null) {
					// The nearest mapped entry at or before index decides the slot: one past its
					// filtered position, or 0 if there is none.
					filteredIndex = origToFiltered.get(i)+1;
				break;
				}
			}
			
			Integer newFilteredIndex = null;
			// The value's nestedChangeListener was already registered by propertyChange.
			Object o = list.get(index).getValue();

			// The value is read again here; if it is null by now, the entry stays unmapped and
			// nothing is fired.
			if (o != null) {
				newFilteredIndex = filteredIndex;
				filteredToOrig.add(newFilteredIndex,index);
				origToFiltered.set(index,newFilteredIndex);	
			} else {
				origToFiltered.set(index,null);
			}


			//increase the filtered index of every later entry by the number of added entries
			
			if (newFilteredIndex!=null) {
				// nrAdded is always 1 because newFilteredIndex equals filteredIndex. Example:
				// values [A, null, C] with origToFiltered [0, null, 1]; when index 1 gets B, the
				// scan stops at index 0, B takes position 1, filteredToOrig becomes [0, 1, 2] and
				// C is shifted from 1 to 2.
				int nrAdded = newFilteredIndex-filteredIndex + 1;
				for (int i=index+1;i<origToFiltered.size();i++) {
					Integer tmp = origToFiltered.get(i);
					if (tmp != null) origToFiltered.set(i,tmp+nrAdded);
				}				
				// Fired only after both maps agree, so listeners that call get see the new entry.
				fireIntervalAdded(filteredIndex,newFilteredIndex);
			}
		}

		/**
		 * Removes the filtered entry mapped to the given original index and
		 * shifts the filtered positions of the following entries down.
		 */
		public synchronized void intervalRemoved(int index) {

			Integer filteredIndex = origToFiltered.get(index);
			if (filteredIndex != null)  {
				// The int cast selects remove by position; an Integer argument would remove by
				// value.
				filteredToOrig.remove((int)filteredIndex);
			}
			origToFiltered.set(index,null);

			// Example: origToFiltered [0, 1, 2] and index 1 turns null: filteredToOrig [0, 1, 2]
			// drops position 1 to become [0, 2], and index 2 is shifted from 2 to 1 before the
			// removal of position 1 is fired.
			if (filteredIndex == null) return;
			
			//decrease the filtered index of every later entry by one
			for (int i=index + 1;i<origToFiltered.size();i++) {
				Integer tmp = origToFiltered.get(i);
				if (tmp != null) origToFiltered.set(i,tmp-1);
			}
			
			fireIntervalRemoved(filteredIndex,filteredIndex);
		}
	}



	public void cleanupAndDisconnect() {
		// List listeners are dropped first, so the list no longer notifies anyone; a later
		// addListDataListener creates a fresh support.
		if (lcs!=null) {
			lcs.removeAllListDataListeners();
			lcs = null;
		}

		// The first pass detaches the listeners from each property and from its current value.
		for(int i=0;i<list.size();i++) {
			NestedProperty np = list.get(i);
			Object o = np.getValue();
			if (o instanceof JavaBean) {
				((JavaBean)o).removePropertyChangeListener(nestedChangeListener);
				nestedChangeListenerListeningList.remove((JavaBean)o);
			}
			((JavaBean)np).removePropertyChangeListener(filterListener);
			filterListenerListeningList.remove((JavaBean)np);
		}	
		// The second pass reaches any bean still recorded in the sets after the first pass, such
		// as one that carries the listener but is no longer a property's current value.
		for (JavaBean jb : nestedChangeListenerListeningList) {
			jb.removePropertyChangeListener(nestedChangeListener);
		}
		for (JavaBean jb : filterListenerListeningList) {
			jb.removePropertyChangeListener(filterListener);
		}
		nestedChangeListenerListeningList.clear();
		filterListenerListeningList.clear();
	}
}
