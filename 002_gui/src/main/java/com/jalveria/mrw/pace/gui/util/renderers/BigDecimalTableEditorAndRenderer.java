/*
 * One text field instance serves as both the renderer and the editor, so each getTable...Component
 * call reconfigures shared state: editable and enabled flags, formatter, colours and the shown
 * value. In editor mode the incoming value is saved so that cancelCellEditing can put it back.
 * stopCellEditing commits the typed text and notifies the registered listeners, and both paths
 * clear the saved value.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.BigDecimalTextField;
import com.jalveria.mrw.pace.gui.util.PaceColor;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * BigDecimalTableEditorAndRenderer is as a TableCellEditor and
 * TableCellRenderer for BigDecimalTextFields.
 */
public class BigDecimalTableEditorAndRenderer extends BigDecimalTextField
		implements TableCellEditor, TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Listeners registered by the JTable; they are told when editing stops or is cancelled.
	 */
	private List<CellEditorListener> cellEditorListeners = new ArrayList<CellEditorListener>();
	/**
	 * Cell value as it was when editing began; it is null while rendering and after editing ends.
	 */
	private BigDecimal value = null;
	/**
	 * Static, so every instance shares one empty border.
	 */
	private static Border emptyBorder = BorderFactory.createEmptyBorder();

	public BigDecimalTableEditorAndRenderer() {
		setBorder(emptyBorder);
		setUI(new BigDecimalTableTextUI());
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		setEditable(true);
		setEnabled(true);
		setBigDecimalFormatter(this.editBigDecimalFormatter);
		return this.getComponent(table, value, isSelected, true, true);
	}

	private Component getComponent(JTable table, Object value,
			boolean isSelected, boolean isEditor, boolean isEditable) {
		// Selection highlight applies only when rendering a selected row, and an editor is always
		// coloured as editable.
		PaceColor.setDefaultColor(table, this, !isEditor && isSelected,
				isEditor || isEditable);

		if (isEditor) {
			// A non-BigDecimal value fails this cast; the saved value is what cancelCellEditing
			// restores.
			this.value = (BigDecimal) value;
		} else {
			this.value = null;
		}

		this.setValue(value);
		this.setBorder(emptyBorder);
		// Keeps disabled text readable, because the renderer path disables the field.
		this.setDisabledTextColor(this.getForeground());
		return this;
	}

	@Override
	public void addCellEditorListener(CellEditorListener listener) {
		this.cellEditorListeners.add(listener);
	}

	@Override
	public void cancelCellEditing() {
		// Puts the pre-edit value back; if editing already stopped or was cancelled, value is null
		// and the field is set to null.
		this.setValue(this.value);
		this.value = null;
		this.fireCancelCellEditing();
	}

	@Override
	public Object getCellEditorValue() {
		return this.getValue();
	}

	@Override
	public boolean isCellEditable(EventObject anEvent) {
		return true;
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
		try {
			// A ParseException is swallowed, so this always ends editing and returns true,
			// whatever text was typed.
			this.commitEdit();
		} catch (ParseException e) {
			// Do nothing
		}
		this.value = null;
		this.fireStopCellEditing();
		return true;
	}

	private void fireStopCellEditing() {
		// Loops over an array copy, so a listener that removes itself during the callback does not
		// disturb the iteration.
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
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		this.setEditable(false);
		this.setEnabled(false);
		// Passes the cell's editability so the colouring shows whether the cell could be edited.
		return this.getComponent(table, value, isSelected, false,
				table.isCellEditable(row, col));
	}

	@Override
	public void setForeground(Color fg) {
		super.setForeground(fg);
		// Keeps the disabled text colour in step with the foreground, because rendered cells are
		// disabled.
		setDisabledTextColor(this.getForeground());
	}
}
