package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ComponentMetaData;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

/**
 * This class changes the set of items in a JComboBox when an editor is called.
 * It uses a method based on the source object to renew the current values in
 * the JComboBox.
 * 
 */
public abstract class AbstractChangingComboBoxTableCellEditorAndRenderer<T>
		extends ComboBoxTableCellEditorAndRenderer {

	private static final long serialVersionUID = -8757039258809405319L;

	/**
	 * Creates an AbstractChangingComboBoxTableCellEditorAndRenderer with all
	 * items of the right type.
	 * 
	 * @param values
	 *            List containing only items of type <T>. These are presented in
	 *            the ComboBox.
	 */
	public AbstractChangingComboBoxTableCellEditorAndRenderer(List<?> values) {
		// The list is copied to an array so both constructors go through one path. The items are
		// passed on as given, and nothing checks that they are of type T.
		this(values.toArray());
	}

	/**
	 * Creates an AbstractChangingComboBoxTableCellEditorAndRenderer with all
	 * items of the right type.
	 * 
	 * @param values
	 *            All items are of type <T>. These are presented in the ComboBox.
	 */
	public AbstractChangingComboBoxTableCellEditorAndRenderer(Object[] values) {
		super(values);
	}

	public AbstractChangingComboBoxTableCellEditorAndRenderer(
			Enum<?>[] allowedEnums, Class<? extends Enum<?>> enumClass,
			String postFix, ComponentMetaData componentMetaData) {
		super(allowedEnums, enumClass, postFix, componentMetaData);
	}

	/**
	 * When a cell gets an editor the column may change items based on the
	 * current row information.
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// The items are replaced before the parent call, so the combo box already holds this row's
		// items when the parent selects the cell value. In the other order the value would be
		// matched against the previous row's items.
		changeItems(getSourceObject(table, value, isSelected, row, column));
		return super.getTableCellEditorComponent(table, value, isSelected, row,
				column);
	}

	/**
	 * Returns an object based on which the content of the ComboBox can be
	 * changed for the row and column indicated by the row and column arguments.
	 * 
	 * @param table
	 *            the JTable that is asking the editor
	 * @param value
	 *            the value of the cell to be edited; it is up to the specific
	 *            editor to interpret and draw the value. For example, if value
	 *            is the string "true", it could be rendered as a string or it
	 *            could be rendered as a check box that is checked
	 * @param isSelected
	 *            true if the cell is to be rendered with highlighting
	 * @param row
	 *            the row of the cell being edited
	 * @param column
	 *            the column of the cell being edited
	 * @return Object
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(JTable, Object, boolean,
	 *      int, int)
	 */
	protected abstract T getSourceObject(JTable table, Object value,
			boolean isSelected, int row, int column);

	/**
	 * Sets new items for the ComboBox based on the indicated source object.
	 * 
	 * @param sourceObject
	 *            the source object
	 */
	protected abstract void changeItems(T sourceObject);

}
