/*
 * Exposes the table row object that is currently selected as a JGoodies value model, and lets a
 * write move the selection to match. A listener on the ListSelectionModel re-reads the selection
 * later on the event thread and fires a value change. initValue turns a single-row selection into
 * the table model's object and any other selection into null. setValue finds the object by
 * identity and selects or clears its row, and cleanupAndDisconnect detaches the listener.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;

import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListSelectionToSelectedObjectValueModel<T> extends AbstractValueModel implements Disposable {

	private final class ChangeValueListSelectionListener implements ListSelectionListener {
		public void valueChanged(final ListSelectionEvent e) {
			// Deferring with invokeLater means the value is re-read after the selection event has
			// finished, so a getValue call made during the same event still returns the old
			// object.
			SwingUtilities.invokeLater(new Runnable() {
				@SuppressWarnings("unchecked")
				@Override
				public void run() {
					T oldValue = value;
					initValue();
					fireValueChange(oldValue, value);
				}
			});
		}
	}

	private static final long serialVersionUID = 1L;
	/**
	 * When false, selection changes no longer update the value and setValue no longer touches the
	 * selection.
	 */
	private boolean enabled = true;

	private ObservableListTableModel<? extends T> tableModel;
	private ListSelectionModel listSelectionModel;
	private ListSelectionToSelectedObjectValueModel<T>.ChangeValueListSelectionListener listSelectionListener;
	private T value;

	public ListSelectionToSelectedObjectValueModel(ObservableListTableModel<? extends T> tableModel, ListSelectionModel listSelectionModel) {
		this.tableModel = tableModel;
		this.listSelectionModel = listSelectionModel;
		this.listSelectionListener = new ChangeValueListSelectionListener();
		listSelectionModel.addListSelectionListener(listSelectionListener);
		initValue();
	}

	public T getValue() {
		return value;
	}

	private void initValue() {
		// While disabled the cached value is left as is, even if the selection has changed
		// meanwhile.
		if (!enabled) {
			return;
		}
		// Only a selection of exactly one row yields an object: rows 3..3 give getObjectAt(3),
		// while rows 2..5 or an empty selection (indices -1) give null.
		if (listSelectionModel.getMinSelectionIndex() >= 0 && listSelectionModel.getMaxSelectionIndex() >= 0 && listSelectionModel.getMinSelectionIndex() == listSelectionModel.getMaxSelectionIndex()) {
			value = tableModel.getObjectAt(listSelectionModel.getMinSelectionIndex());
		} else {
			value = null;
		}
	}

	@SuppressWarnings("unchecked")
	public void setValue(Object newValue) {
		T oldValue = value;
		if (newValue != null) {
			for (int i = 0; i < tableModel.getRowCount(); i++) {
				T rowObject = tableModel.getObjectAt(i);
				// Matching is by identity, so an equal but distinct object is not found and the
				// selection is cleared instead.
				if (rowObject == newValue) {
					if (enabled) {
						listSelectionModel.setSelectionInterval(i, i);
					}
					// The value is updated and the change fired even when disabled; only the
					// selection update is skipped.
					value = (T) newValue;
					fireValueChange(oldValue, value);
					return;
				}
			}
		}
		if (enabled) {
			listSelectionModel.clearSelection();
		}
		value = null;
		fireValueChange(oldValue, value);
	}

	@Override
	public void cleanupAndDisconnect() {
		if (listSelectionModel != null && listSelectionListener != null) {
			listSelectionModel.removeListSelectionListener(listSelectionListener);
		}
		// Dropping the references after removing the listener lets the selection model and the
		// listener be released.
		listSelectionModel = null;
		listSelectionListener = null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
