/*
 * Republishes a wrapped ListModel as its own model. Element reads go straight to the source, and
 * each source event is fired again with this adapter as its source. cleanupAndDisconnect detaches
 * from the source and drops all of this adapter's own listeners.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class NonNestedListModelAdapter extends AbstractListModel<Object>
	implements ListDataListener, Disposable {
    private static final long serialVersionUID = 1L;
    private final ListModel<?> listModel;

    public NonNestedListModelAdapter(ListModel<?> listModel) {
	super();
	this.listModel = listModel;
	listModel.addListDataListener(this);
    }

    @Override
    public Object getElementAt(int index) {
	return listModel.getElementAt(index);
    }

    @Override
    public int getSize() {
	return listModel.getSize();
    }

    @Override
    public void contentsChanged(ListDataEvent e) {
	// Only events typed CONTENTS_CHANGED are forwarded from this callback; other types are dropped
	// here.
	if (e.getType() == ListDataEvent.CONTENTS_CHANGED) {
	    fireContentsChanged(this, e.getIndex0(), e.getIndex1());
	}
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
	fireIntervalAdded(this, e.getIndex0(), e.getIndex1());
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
	fireIntervalRemoved(this, e.getIndex0(), e.getIndex1());
    }

    @Override
    public void cleanupAndDisconnect() {
	listModel.removeListDataListener(this);
	// getListDataListeners returns an array, so removing listeners while looping over it is
	// allowed.
	for (ListDataListener ldl : getListDataListeners()) {
	    removeListDataListener(ldl);
	}
    }
}
