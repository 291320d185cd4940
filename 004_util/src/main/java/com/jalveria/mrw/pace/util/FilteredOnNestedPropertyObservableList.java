package com.jalveria.mrw.pace.util;

import com.jgoodies.binding.list.ObservableList;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A FilteredObservableList that listens also to changes to nested properties.
 *
 * @param <E>
 *            A class E that holds the properties which holds the elements of
 *            the list
 */
public class FilteredOnNestedPropertyObservableList<E> extends
        FilteredObservableList<E> {

    private NestedPropertyOnListObservableList<E> nestedPropertyList;

    /**
     * Create a new FilteredList with the content from <code>list</code> that
     * will be filtered using the <code>filter</code>.
     *
     * @param list         List to filter
     * @param filter       Filter to apply
     * @param nestedPropertyName The name of the property in the object that is stored in the list that
     * is filtered, which holds the list that we need to observe for contents changes
     */
    public FilteredOnNestedPropertyObservableList(
            ObservableList<E> list, Filter<E> filter, String nestedPropertyName) {
        super(list, filter);
        nestedPropertyList = new NestedPropertyOnListObservableList<E>(list,
                nestedPropertyName);
        // Only content changes of the nested property are forwarded. The base listener reads their
        // indexes as original-list indexes and re-filters those elements. Additions and removals
        // are ignored here; the base class already receives them from the original list.
        nestedPropertyList.addListDataListener(new ListDataListener() {

            public void contentsChanged(ListDataEvent e) {
                FilteredOnNestedPropertyObservableList.super.getListDataListener()
                        .contentsChanged(e);

            }

            public void intervalAdded(ListDataEvent e) {
            }

            public void intervalRemoved(ListDataEvent e) {
            }

        });
    }

    @Override
    public void cleanupAndDisconnect() {
        // The nested list is disconnected first, so it forwards no further changes while the base
        // class unhooks.
        nestedPropertyList.cleanupAndDisconnect();
        nestedPropertyList = null;
        super.cleanupAndDisconnect();
    }

}
