/*
 * Shows a list as a read-only table in which rows of chosen classes are total rows, whose cells
 * come from a per-class list of column properties instead of the shared cell descriptors. The
 * constructor pairs each entry of rowClassIndexMap with the property row at the same index.
 * isTotalRow, getValueAt and getColumnProperty all look that list up by the row object's exact
 * runtime class. Any other row falls through to the superclass behaviour.
 */
package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jgoodies.binding.list.ObservableList;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResultWithTotalsTableModel<RESULTT> extends ObservableListTableModel<RESULTT> {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by exact class, so a subclass of a registered class is not a total row; each list is
     * indexed by column.
     */
    private Map<Class<? extends RESULTT>, List<Object>> totalProperties = new HashMap<Class<? extends RESULTT>, List<Object>>();

	/**
	 * for every row class in rowClassIndexMap you can supply the column properties in totalRowColumnProperties to show
	 * rows of that class as a total row
	 * 
	 * @param tableName
	 * @param list
	 * @param rowType
	 * @param rowCellDescriptors
	 * @param rowClassIndexMap
	 * @param totalRowColumnProperties
	 * @param variableMap
	 * @param rootFile
	 */
	public ResultWithTotalsTableModel(String tableName, ObservableList<? extends RESULTT> list,
			Class<RESULTT> rowType, Object[] rowCellDescriptors, Class<? extends RESULTT>[] rowClassIndexMap,
			Object[][] totalRowColumnProperties, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile) {
		super(tableName, list, rowType, rowCellDescriptors);
		// A null array means no total rows. rowClassIndexMap needs at least as many entries, and a
		// class given twice keeps the later property row.
		if (totalRowColumnProperties != null) {
			for (int i = 0; i < totalRowColumnProperties.length; i++) {
				totalProperties.put(rowClassIndexMap[i], Arrays.asList(totalRowColumnProperties[i]));
			}
		}
	}

	public boolean isTotalRow(int rowIndex) {
		// getClass matches the exact class only, e.g. a subclass of a registered total-row class
		// yields false here.
		List<Object> colProperties = totalProperties.get(super.getObjectAt(rowIndex).getClass());
		if (colProperties != null) {
			return true;
		}
		return false;
	}
	
	public Object getValueAt(int rowIndex, int columnIndex) {
		return super.getValueAt(rowIndex, columnIndex);
	}

	@Override
	public Object getValueAt(RESULTT object, int columnIndex) {
		List<Object> cols = totalProperties.get(object.getClass());
		if (cols != null) {
			// columnIndex must lie within that class's property row, or get throws
			// IndexOutOfBoundsException.
			Object property = cols.get(columnIndex);
			return getAssistorValueAt(columnIndex, object, getPropertyValue(object, property));
		} else {
			return super.getValueAt(object, columnIndex);
		}
	}

	@Override
	protected <S> S getColumnProperty(int rowIndex, int columnIndex) {
		List<Object> colProperties = totalProperties.get(super.getObjectAt(rowIndex).getClass());
		if (colProperties != null) {
			// Unchecked cast: the caller's S must fit whatever object sits in the total row's
			// property list.
			return (S) colProperties.get(columnIndex);
		} else {
			return super.getColumnProperty(rowIndex, columnIndex);
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every cell is read-only, total rows and normal rows alike.
		return false;
	}

}
