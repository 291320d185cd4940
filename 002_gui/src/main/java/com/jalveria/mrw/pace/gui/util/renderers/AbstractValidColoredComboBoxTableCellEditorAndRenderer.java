package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jgoodies.binding.list.ObservableList;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;

public abstract class AbstractValidColoredComboBoxTableCellEditorAndRenderer
		extends ObservableListComboBoxTableCellEditorAndRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * Private sentinel that no caller can pass in as a real cell value. It is handed to the parent
	 * in place of the value of an invalid cell.
	 */
	private final Object invalidObject = new Object();

	public AbstractValidColoredComboBoxTableCellEditorAndRenderer(
			Object[] values, String nullValueName) {
		super(values);
		setRenderer(new EnumListCellRenderer(nullValueName));
		// Registers the sentinel as the object the parent renders as empty. The JLabel cast in the
		// renderer method relies on this.
		setRenderEmptyObject(invalidObject);
	}

	public AbstractValidColoredComboBoxTableCellEditorAndRenderer(
			ObservableList<?> values, String nullValueName) {
		super(values);
		setRenderer(new EnumListCellRenderer(nullValueName));
		setRenderEmptyObject(invalidObject);
	}

	/**
	 * Returns true if the indicated cell is valid, and false if the indicated
	 * cell is not valid. If the indicated cell is not valid setLabelColor is
	 * used to color the cell, otherwise setComboBoxColor is used to render the
	 * cell. setComboBoxColor might affect label coloring from the parent class,
	 * but this label coloring will be undone by the setLabelColor method.
	 * 
	 * @param view
	 *            the JTable.
	 * @param row
	 *            the row index where the cell is located.
	 * @param column
	 *            the column index where the cell is located.
	 * @return Boolean
	 */
	protected abstract Boolean isValid(JTable view, int row, int column);

	/**
	 * Sets the color of the cell if the selected object is valid according to
	 * the isValid method.
	 * 
	 * @param comboBox
	 *            the ComboBox of the TableCellRenderer.
	 * @param rowIndex
	 *            the row index where the cell is located.
	 * @param colIndex
	 *            the column index where the cell is located.
	 * @param table
	 *            the JTable of the TableCellRenderer.
	 */
	protected void setComboBoxColor(JComboBox<?> comboBox, int rowIndex,
			int colIndex, JTable table) {
		PaceColor.setDefaultColor(table, comboBox, table.isRowSelected(rowIndex),
				table.isCellEditable(rowIndex, colIndex));
	}

	/**
	 * Sets the color of the cell if the selected object is not valid according
	 * to the isValid method.
	 * 
	 * @param label
	 *            the JLabel of the TableCellRenderer.
	 * @param rowIndex
	 *            the row index where the cell is located.
	 * @param colIndex
	 *            the column index where the cell is located.
	 * @param table
	 *            the JTable of the TableCellRenderer.
	 */
	protected void setLabelColor(JLabel label, int rowIndex, int colIndex,
			JTable table) {
		PaceColor.setDefaultColor(table, label, table.isRowSelected(rowIndex),
				table.isCellEditable(rowIndex, colIndex));
	}

	@Override
	public Component getTableCellRendererComponent(JTable view, Object value,
			boolean isSelected, boolean hasFocus, int rowIndex, int colIndex) {
		// Valid cells keep the parent's combo box and its coloring. Invalid cells render the
		// sentinel instead of their value, which gives a label.
		if (isValid(view, rowIndex, colIndex)) {
			JComboBox jComboBox = (JComboBox) super
					.getTableCellRendererComponent(view, value, isSelected,
							hasFocus, rowIndex, colIndex);
			setComboBoxColor(jComboBox, rowIndex, colIndex, view);
			return jComboBox;
		}
		// The cast holds only because the sentinel was registered through setRenderEmptyObject in
		// both constructors.
		JLabel emptyLabel = (JLabel) super.getTableCellRendererComponent(view,
				invalidObject, isSelected, hasFocus, rowIndex, colIndex);
		setLabelColor(emptyLabel, rowIndex, colIndex, view);
		return emptyLabel;
	}

	@Override
	public Component getTableCellEditorComponent(JTable view, Object value,
			boolean isSelected, int rowIndex, int colIndex) {
		if (isValid(view, rowIndex, colIndex)) {
			return super.getTableCellEditorComponent(view, value, isSelected,
					rowIndex, colIndex);
		}
		// An invalid cell is edited starting from the sentinel, not from its stored value.
		return super.getTableCellEditorComponent(view, invalidObject,
				isSelected, rowIndex, colIndex);
	}

}
