/*
 * Pairs a BigDecimal text field with a manual/automatic toggle button and uses one instance as
 * both the table cell renderer and the editor. An editor call records the table, row and column
 * and sets isEditor. getComponent then copies the cell's BoundBigDecimal into value and into the
 * field, and colours it by mode. Cancelling restores that copy; stopping commits the field.
 * itemStateChanged reacts to the toggle: deselecting ends the edit, and selecting with auto-commit
 * on restarts editing of the same cell. isCellEditable uses the click position to tell whether the
 * click hit the button.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.model.BoundBigDecimal;
import com.jalveria.mrw.pace.gui.util.BigDecimalTextField;
import com.jalveria.mrw.pace.gui.util.BoundBigDecimalTextField;
import com.jalveria.mrw.pace.gui.util.PaceColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * BoundBigDecimalTableEditorAndRenderer is as a TableCellEditor and
 * TableCellRenderer for BoundBigDecimalTextFields.
 */
public class BoundBigDecimalTableEditorAndRenderer
		extends
			BoundBigDecimalTextField
		implements
			TableCellEditor,
			TableCellRenderer {

	private static final long serialVersionUID = 1;

	private List<CellEditorListener> cellEditorListeners = new ArrayList<CellEditorListener>();
	/**
	 * Copy of the cell's BoundBigDecimal taken when it was loaded; cancelCellEditing restores from
	 * it.
	 */
	private BoundBigDecimal value = null;

	/**
	 * Set to true by the first getTableCellEditorComponent call and never cleared, since it is
	 * private and no method here resets it; getComponent and itemStateChanged branch on it.
	 */
	private boolean isEditor = false;

	/**
	 * These three fields locate the cell being edited, so itemStateChanged can reread its value
	 * and call editCellAt on it.
	 */
	private JTable editingTable = null;
	private int editingRow = -1;
	private int editingColumn = -1;
	/**
	 * When true, the renderer also stores a copy of each rendered value in value.
	 */
	private boolean showEditable = false;

	private boolean manualAutomaticFlagAutoCommit = false;

	public BoundBigDecimalTableEditorAndRenderer() {
		this(true);
	}

	/**
	 * showManualAutomatic goes to the superclass; the inner text field loses its border and gets
	 * the table text UI.
	 */
	public BoundBigDecimalTableEditorAndRenderer(boolean showManualAutomatic) {
		super(showManualAutomatic);
		this.getBigDecimalTextField().setBorder(
				BorderFactory.createEmptyBorder());

		this.getBigDecimalTextField().setUI(new BigDecimalTableTextUI());
	}

	@Override
	public Component getTableCellEditorComponent(final JTable table,
			final Object value, boolean isSelected, int row,
			final int column) {
		isEditor = true;
		editingTable = table;
		editingRow = row;
		editingColumn = column;
		// The button starts deselected for every edit, before the cell's value is loaded.
		this.getManualAutomaticButton().setSelected(false);
		setBigDecimalFormatter(this.getManualFormatter(),
				this.getAutomaticFormatter());
		this.setEnabled(true);

		// Reads the cell from the table itself, so the value argument is not used.
		return getComponent(table.getValueAt(row, column),
				isSelected, table);
	}

	private Component getComponent(Object value, boolean isSelected,
			JComponent parent) {
		if (value instanceof BoundBigDecimal) {
			// A separate copy, so edits in the field do not alter what cancel restores;
			// non-BoundBigDecimal values, including null, leave both value and the field as they
			// were.
			this.value = new BoundBigDecimal(
					((BoundBigDecimal) value).getBigDecimal(),
					((BoundBigDecimal) value).getManualAutomatic());
			singleUnboundSet(((BoundBigDecimal) value).getBigDecimal(),
					((BoundBigDecimal) value).getManualAutomatic());
		}

		setBorder(null);

		if (isEditor) {
			// With the button visible the editor is always coloured as editable and unselected;
			// otherwise a false manual/automatic flag gives selected, non-editable colouring.
			if (this.getManualAutomaticButton().isVisible()) {
				PaceColor.setDefaultColor(parent, this, false, true);
			} else {
				PaceColor.setDefaultColor(parent, this,
						!this.getValue().getManualAutomatic(), this.getValue()
								.getManualAutomatic());
				this.getBigDecimalTextField().setDisabledTextColor(
						this.getBigDecimalTextField().getForeground());
			}
		} else {
			this.getBigDecimalTextField().setEditable(false);
			// A rendered cell looks editable only when it is enabled, meaning the table allows
			// editing, and its flag is true.
			PaceColor.setDefaultColor(parent, this, isSelected, this
					.isEnabled()
					&& this.getValue().getManualAutomatic());
			this.getBigDecimalTextField().setDisabledTextColor(
					this.getBigDecimalTextField().getForeground());
		}
		this.getBigDecimalTextField().setBorder(
				BorderFactory.createEmptyBorder());
		return this;
	}

	@Override
	public void addCellEditorListener(CellEditorListener listener) {
		this.cellEditorListeners.add(listener);
	}

	@Override
	public void cancelCellEditing() {
		// Requires value to be non-null, which means a BoundBigDecimal was loaded since the last
		// stop or cancel.
		singleUnboundSet(this.value.getBigDecimal(), this.value
				.getManualAutomatic());
		this.value = null;
		this.fireCancelCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return this.getValue();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		// Non-mouse events always start editing. Example: cell width 120 and button preferred
		// width 20 give buttonStartsAtX 100; a click at x 105 within the cell hits the button and
		// starts editing, while a click at x 50 does so only if the button is already selected.
		if (anEvent instanceof MouseEvent) {
			if (this.getManualAutomaticButton().isVisible()
					&& ((MouseEvent) anEvent).getComponent() instanceof JTable) {

				JTable table = (JTable) ((MouseEvent) anEvent).getComponent();

				int column = table
						.columnAtPoint(((MouseEvent) anEvent).getPoint());
				int row = table.rowAtPoint(((MouseEvent) anEvent).getPoint());
				Rectangle cellRect = table.getCellRect(row, column, true);

				int xInCell = ((MouseEvent) anEvent).getPoint().x - cellRect.x;
				int buttonStartsAtX = cellRect.width
						- (int) this.getManualAutomaticButton()
								.getPreferredSize().getWidth();

				if (xInCell >= buttonStartsAtX) {
					if (((MouseEvent) anEvent).getClickCount() >= 1) {
						return true;
					} else {
						return false;
					}
				} else {
					if (((MouseEvent) anEvent).getClickCount() >= 1
							&& this.getManualAutomaticButton().isSelected()) {
						return true;
					} else {
						return false;
					}
				}
			} else {
				if (((MouseEvent) anEvent).getClickCount() >= 1) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
	}

	@Override
	public void removeCellEditorListener(CellEditorListener listener) {
		this.cellEditorListeners.remove(listener);
	}

	@Override
	public boolean shouldSelectCell(EventObject anEvent) {

		return true;
	}

	@Override
	public boolean stopCellEditing() {
		// Unlike the plain BigDecimal editor, no ParseException is caught here, so this commitEdit
		// declares none.
		this.commitEdit();
		this.value = null;
		this.fireStopCellEditing();
		return true;
	}

	private void fireStopCellEditing() {
		for (CellEditorListener listener : this.cellEditorListeners
				.toArray(new CellEditorListener[this.cellEditorListeners.size()])) {
			listener.editingStopped(new ChangeEvent(this));
		}
	}

	private void fireCancelCellEditing() {
		for (CellEditorListener listener : this.cellEditorListeners
				.toArray(new CellEditorListener[this.cellEditorListeners.size()])) {
			listener.editingCanceled(new ChangeEvent(this));
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// Enabled state mirrors the cell's editability, and getComponent uses it for colouring.
		this.setEnabled(table.isCellEditable(row, column));
		Component component = getComponent(value, isSelected, table);
		if (showEditable) {
			// With showEditable set, value holds the last rendered BoundBigDecimal.
			if (value instanceof BoundBigDecimal) {
				this.value = new BoundBigDecimal(
						((BoundBigDecimal) value).getBigDecimal(),
						((BoundBigDecimal) value).getManualAutomatic());
			}
		}

		// Rendered cells are always read-only, whatever getComponent set.
		this.getBigDecimalTextField().setEditable(false);

		return component;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		super.itemStateChanged(e);
		// Acts only while editing with a loaded value. Deselecting commits and ends editing.
		// Selecting with auto-commit on, while the stored cell flag is false, notifies stop
		// listeners without committing, then reopens the editor on the same cell and focuses the
		// text field. The cast expects the cell to hold a BoundBigDecimal.
		if (isEditor) {
			if (this.value != null) {
				if (!this.getManualAutomaticButton().isSelected()) {
					stopCellEditing();
				} else {
					if (manualAutomaticFlagAutoCommit
							&& !((BoundBigDecimal) editingTable.getValueAt(
									editingRow, editingColumn))
									.getManualAutomatic()) {
						this.fireStopCellEditing();
						editingTable.editCellAt(editingRow, editingColumn);
						this.getBigDecimalTextField().requestFocusInWindow();
					}
				}
			}
		}
	}

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed) {
		BigDecimalTextField textField = this.getBigDecimalTextField();
		if (textField.isEnabled() && textField.isEditable()) {
			// Routes key bindings to the inner text field whenever it can take input, so keys
			// typed on the cell reach it.
			return textField.callProcessKeyBinding(ks, e, condition, pressed);
		} else {
			return super.processKeyBinding(ks, e, condition, pressed);
		}
	}

	public void setShowEditable() {
		this.showEditable = true;
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Guards against calls made while the inner text field is still null.
		if (this.getBigDecimalTextField() != null) {
			this.getBigDecimalTextField().setForeground(fg);
			// only update the disabled text color if the manual/automatic
			// button is not visible
			if (!this.isManualAutomaticButtonVisible()) {
				this.getBigDecimalTextField().setDisabledTextColor(
						this.getBigDecimalTextField().getForeground());
			}
		}
	}

	/**
	 * Turns on the re-edit behaviour in itemStateChanged; nothing here turns it off again.
	 */
	public void setManualAutomaticFlagAutoCommit() {
		manualAutomaticFlagAutoCommit = true;
	}
}
