/*
 * List model that mirrors another list model, reading size and elements straight from it, and
 * re-fires its change events with itself as source. The source's events pass through a
 * SwingSafeListDataListener, so this adapter's listeners are notified on the event dispatch
 * thread. Delivery either waits or is queued, as chosen in the constructor.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SwingSafeListModelAdapter extends AbstractListModel<Object> implements ListDataListener, Disposable {
	private static final long serialVersionUID = 1L;
	
	private final ListModel<?> listModel;

	// wrapper registered at the source model, kept to be able to remove it again
	private final ListDataListener swingSafeListener;

	public SwingSafeListModelAdapter(final ListModel<?> listModel, boolean useInvokeAndWait) {
		super();
		this.listModel = listModel;
		swingSafeListener = new SwingSafeListDataListener(this, useInvokeAndWait);
		listModel.addListDataListener(swingSafeListener);
	}

	@Override
	public Object getElementAt(final int elementAt) {
		return listModel.getElementAt(elementAt);
	}

	@Override
	public int getSize() {
		return listModel.getSize();
	}

	@Override
	public void contentsChanged(final ListDataEvent event) {
		// The index range is copied from the source event unchanged.
		fireContentsChanged(SwingSafeListModelAdapter.this, event.getIndex0(), event.getIndex1());
	}

	@Override
	public void intervalAdded(final ListDataEvent event) {
		fireIntervalAdded(SwingSafeListModelAdapter.this, event.getIndex0(), event.getIndex1());
	}

	@Override
	public void intervalRemoved(final ListDataEvent event) {
		fireIntervalRemoved(SwingSafeListModelAdapter.this, event.getIndex0(), event.getIndex1());
	}

	/**
	 * getListDataListeners returns an array, so removing listeners inside the loop does not
	 * disturb the iteration.
	 */
	@Override
	public void cleanupAndDisconnect() {
		listModel.removeListDataListener(swingSafeListener);

		for(final ListDataListener ldl : getListDataListeners()) {
			removeListDataListener(ldl);
		}
	}
}
