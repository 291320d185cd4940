package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

/**
 * The DoubleListTableModel TableModel displays
 * a grid, where rows and columns are defined
 * by the elements of a row list and a column
 * list, respectively. The values in the grid
 * are defined and returned by the ValueManager
 * which is provided as an argument to the constructor.
 * The rows might or might not have an icon displayed
 * in the first column.
 */
public class DoubleListTableModel<C, R> extends DefaultTableModel
implements Disposable {
	private static final long serialVersionUID = 1L;

	/**
	 *  Callback interface to get values of each cell in the grid of this model
	 */
	public static interface ValueManager<COL, ROW> {
		/**
		 *  
		 * @param col element of the column collection
		 * @param row element of the row collection
		 * @return
		 */
		Object getValue(COL col, ROW row);
		
		/**
		 * Sets a value
		 * 
		 * @param col
		 * @param row
		 * @param newValue
		 */
		void setValue(COL col, ROW row, Object newValue);
		
		/**
		 * @return the class of the values in this table (used for cell renderer)
		 */
		Class<?> getValueClass();
		
		/** 
		 * @param col
		 * @param row
		 * @return whether the given cell is editable
		 */
		boolean isEditable(COL col, ROW row);
		boolean isValid(COL col, ROW row);
		
		/**
		 * @param column
		 * @return the title of the given column
		 */
		String getColumnTitle(COL column);
		
		/**
		 * 
		 * @param row
		 * @return the title of the given row, might return null
		 */
		String getRowTitle(ROW row);

		/**
		 * @param row
		 * @return the icon path of the given row, might return null
		 */
		String getRowIcon(ROW row);
	}
	
	protected List<? extends R> rowsList;
	protected List<? extends C> columnList;
	protected ValueManager<C, R> valueManager;
	private String firstColumnName;
	/**
	 * This is 1 when there is only a row title column. It is 2 when an icon column comes first,
	 * followed by the title. Data column index = table column - nrHeaderColumns; with an icon
	 * column, table column 2 maps to columnList index 0.
	 */
	private int nrHeaderColumns = 1;
	
	/**
	 * Creates a new instance
	 * 
	 * @param name name of the row collection
	 * @param rowsProvider list of rows
	 * @param columnsProvider list of columns
	 * @param rowClazz class of the row elements
	 * @param rowTitle resource id of the title for the row title column
	 * @param valueManager alters the model and the values
	 * @param hasRowIconColumn whether the rows have an icon in the first column
	 */
	@SuppressWarnings("unchecked")
	public DoubleListTableModel(String name,
			List<R> rowsProvider, 
			List<C> columnsProvider,
			Class<R> rowClazz, 
			String rowTitle,
			ValueManager<C, R> valueManager, boolean hasRowIconColumn) {
		this.valueManager = valueManager;
		this.rowsList = rowsProvider;
		this.columnList = columnsProvider;
		this.firstColumnName = ResourceUtil.getLabel(rowTitle);
		// Listeners are attached only to ObservableList instances. With plain lists, the table
		// receives no update events when the lists change.
		if (rowsProvider instanceof ObservableList<?>) {
			this.rowListener = new RowListDataListener();
			((ObservableList<R>) rowsProvider).addListDataListener(this.rowListener);
		}
		if (columnsProvider instanceof ObservableList<?>) {
			this.columnListener = new ColumnListDataListener();
			((ObservableList<C>) columnsProvider).addListDataListener(this.columnListener);
		}
		if (hasRowIconColumn) {
			this.nrHeaderColumns = 2;
		}
	}
	
	/**
	 *  @{inheritDoc}
	 */
	public boolean isCellEditable(int row, int col) {
		// Header columns are never editable.
		if (col < this.nrHeaderColumns) {
			return false; // row display
		} else {
			C columnObject = this.columnList.get(col - nrHeaderColumns);
			R rowObject = this.rowsList.get(row);
			return this.valueManager.isEditable(columnObject, rowObject);
		}
	}

	/**
	 * Header columns always report false.
	 */
	public boolean isCellValid(int row, int col) {
		if (col < this.nrHeaderColumns) {
			return false; // row display
		} else {
			C columnObject = this.columnList.get(col - nrHeaderColumns);
			R rowObject = this.rowsList.get(row);
			return this.valueManager.isValid(columnObject, rowObject);
		}
	}	
	
	/**
	 *  @{inheritDoc}
	 */
	public String getColumnName(int col) {
		String label;
		if (col < this.nrHeaderColumns) {
			// With an icon column, column 0 has an empty header. Column 1 gets the row title.
			if (this.nrHeaderColumns == 2 && col == 0) {
				return "";
			} else {
				label = this.firstColumnName;
			}
		} else {
			C columnObject = this.columnList.get(col - this.nrHeaderColumns);
			label = this.valueManager.getColumnTitle(columnObject);			
		}
		// Never returns a null or empty name. Those become a single space.
		if (label == null || label.length() == 0) {
			return " ";
		} else {
			return label;
		}
	}
	
	/**
	 *  @{inheritDoc}
	 */
	public Class<?> getColumnClass(int col) {
		if (col < this.nrHeaderColumns) {
			return String.class;
		} else {
			return this.valueManager.getValueClass();
		}
	}
	
	/**
	 *  @{inheritDoc}
	 */
	public int getColumnCount() {
		int nrColumns = this.nrHeaderColumns;
		// A null column list yields only the header columns.
		if (this.columnList != null) {
			nrColumns += this.columnList.size();
		}
		return nrColumns;
	}
	
	/**
	 *  @{inheritDoc}
	 */
	public int getRowCount() {
		// A null row list yields zero rows.
		if (this.rowsList != null) {
			return this.rowsList.size();
		} else {
			return 0;
		}
	}

	public R getObjectAt(int rowIndex) {
		return rowsList.get(rowIndex);
	}

	public C getColumnObjectAt(int columnIndex) {
		// Header columns have no column object and return null.
		if (columnIndex < nrHeaderColumns) {
			/* first column is title. */
			return null;
		} else {
			return columnList.get(columnIndex - nrHeaderColumns);
		}
	}

	/**
	 *  @{inheritDoc}
	 */
	public Object getValueAt(int row, int col) {
		// The row is looked up before the column checks, so an out-of-range row throws even for
		// header columns.
		R rowObject = this.rowsList.get(row);
		Object value;
		if (col < this.nrHeaderColumns) {
			if (nrHeaderColumns == 2 && col == 0) {
				value = this.valueManager.getRowIcon(rowObject);
			} else {
				value = this.valueManager.getRowTitle(rowObject);
			}
			return value;
		} else if (col >= this.getColumnCount()) {
			Log.error(this, "Cannot get column " + col + " only "
					+ this.getColumnCount() + " columns");
			return null;
		} else {
			C columnObject = this.columnList.get(col - nrHeaderColumns);
			value = this.valueManager.getValue(columnObject, rowObject);
			return value;
		}
	}
	
	/**
	 *  @{inheritDoc}
	 */
	public void setValueAt(Object value, int row, int col) {
		// Edits to header columns are ignored. No table event is fired here; updates arrive
		// through the list listeners, if any.
		if (col >= this.nrHeaderColumns) {
			// Apply the changed value to the model: 
			C columnObject = this.columnList.get(col - nrHeaderColumns);
			R rowObject = this.rowsList.get(row);
			this.valueManager.setValue(columnObject, rowObject, value);
		}
		// Don't call fireTableCellUpdated because other cells changed too...
		// and even the whole table structure!
		// Instead, register a change listener...	
	}

	public boolean hasRowIcon() {
		if (nrHeaderColumns == 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Recognizes all changes to the list, and forwards them to the table model
	 * which this list is embedded within.
	 * 
	 */
	public class ColumnListDataListener implements ListDataListener {

		/**
		 * {@inheritDoc ListDataListener#contentsChanged}
		 */
		@Override
		public void contentsChanged(ListDataEvent event) {
			// A change to column contents keeps the column count, so only the data is refreshed.
			DoubleListTableModel.this.fireTableDataChanged();
		}

		/**
		 * {@inheritDoc ListDataListener#intervalAdded}
		 */
		@Override
		public void intervalAdded(ListDataEvent event) {
			// Adding or removing columns changes the column count, so the whole structure is
			// rebuilt.
			DoubleListTableModel.this.fireTableStructureChanged();
		}

		/**
		 * {@inheritDoc ListDataListener#intervalRemoved}
		 */
		@Override
		public void intervalRemoved(ListDataEvent event) {
			DoubleListTableModel.this.fireTableStructureChanged();
		}
	}

	/**
	 * Recognizes all changes to the list, and forwards them to the table model
	 * which this list is embedded within.
	 * 
	 */
	public class RowListDataListener implements ListDataListener {

		/**
		 * {@inheritDoc ListDataListener#contentsChanged}
		 */
		@Override
		public void contentsChanged(ListDataEvent event) {
			// Row list indices map one-to-one to table rows, so the event interval is passed on
			// unchanged.
			DoubleListTableModel.this.fireTableRowsUpdated(event.getIndex0(),
					event.getIndex1());
		}

		/**
		 * {@inheritDoc ListDataListener#intervalAdded}
		 */
		@Override
		public void intervalAdded(ListDataEvent event) {
			DoubleListTableModel.this.fireTableRowsInserted(
					event.getIndex0(), event.getIndex1());
		}

		/**
		 * {@inheritDoc ListDataListener#intervalRemoved}
		 */
		@Override
		public void intervalRemoved(ListDataEvent event) {
			DoubleListTableModel.this.fireTableRowsDeleted(event.getIndex0(),
					event.getIndex1());
		}
	}    

	/**
	 * Each listener is non-null only if the matching list was an ObservableList at construction.
	 */
	private ListDataListener rowListener;
	private ListDataListener columnListener;
	
	@SuppressWarnings("unchecked")
	@Override
	public void cleanupAndDisconnect() {
		// The cast holds because a listener is only set when the list is an ObservableList.
		// Nulling the listener makes a second call a no-op.
		if (this.columnListener != null) {
			((ObservableList<C>) this.columnList).removeListDataListener(this.columnListener);
			this.columnListener = null;
		}
		if (this.rowListener != null) {
			((ObservableList<R>) this.rowsList).removeListDataListener(this.rowListener);
			this.rowListener = null;
		}
	}	
}
