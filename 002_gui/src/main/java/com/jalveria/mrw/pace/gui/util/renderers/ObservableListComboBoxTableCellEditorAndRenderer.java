/*
 * Keeps the items of a combo box table editor and renderer in step with an ObservableList.
 * initList copies the list's elements in and registers a ListListener, which repeats each later
 * add, remove or change event at the same indices and sets the popup's row count to the list size.
 * cleanupAndDisconnect removes that listener. The array-based constructors never attach a list, so
 * their items stay fixed.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.list.ObservableList;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ObservableListComboBoxTableCellEditorAndRenderer extends
        ComboBoxTableCellEditorAndRenderer implements Disposable {

    private static final long serialVersionUID = 1L;
    private ObservableList<?> list;
    private ListListener listListener;

    public ObservableListComboBoxTableCellEditorAndRenderer(
            ObservableList<?> list) {
        // Starts with no items, because initList fills them from the list right after.
        super(new Object[0]);
        initList(list);
    }

    public ObservableListComboBoxTableCellEditorAndRenderer(
            ObservableList<?> list, String nullLabel) {
        super(new Object[0], nullLabel);
        initList(list);
    }

    private void initList(ObservableList<?> list) {
        this.list = list;
        listListener = new ListListener();
        list.addListDataListener(listListener);
        for (Object value : list) {
            addItem(value);
        }
        // Setting the row count to the list size lets the popup show every element without
        // scrolling.
        setMaximumRowCount(list.size());
    }

    public ObservableListComboBoxTableCellEditorAndRenderer(Object[] values,
            String nullLabel) {
        super(values, nullLabel);
    }

    public ObservableListComboBoxTableCellEditorAndRenderer(Object[] values) {
        super(values);
    }

    private class ListListener implements ListDataListener {

        @Override
        public void contentsChanged(ListDataEvent listDataEvent) {
            // A change is handled as removing and re-adding the same index range, so the new
            // elements are read back from the list. Example: a change at 2..3 removes items 3 and
            // then 2, then inserts the list's current elements 2 and 3.
            intervalRemoved(listDataEvent);
            intervalAdded(listDataEvent);
        }

        @Override
        public void intervalAdded(ListDataEvent listDataEvent) {
            for (int i = listDataEvent.getIndex0(); i <= listDataEvent
                    .getIndex1(); i++) {
                // Inserting in ascending order at index i keeps each combo item at the same
                // position as its list element, as long as the two matched before the event.
                insertItemAt(list.getElementAt(i), i);
            }
            if (isPopupVisible()) {
                hidePopup();
            }
            setMaximumRowCount(list.size());
        }

        @Override
        public void intervalRemoved(ListDataEvent listDataEvent) {
            // Removing from the highest index down stops each removal from shifting the indices
            // that are still to be removed.
            for (int i = listDataEvent.getIndex1(); i >= listDataEvent
                    .getIndex0(); i--) {
                removeItemAt(i);
            }
            if (isPopupVisible()) {
                hidePopup();
            }
            setMaximumRowCount(list.size());
        }

    }

    @Override
    public void cleanupAndDisconnect() {
        // The null check makes a second call do nothing. It also covers the array constructors,
        // where list is never set.
        if (list != null) {
            list.removeListDataListener(listListener);
            list = null;
        }
    }
}
