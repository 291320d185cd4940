package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.util.renderers.AlteringTableCellEditor;
import com.jalveria.mrw.pace.gui.util.renderers.AlteringTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.BlancoTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.JTableRendererComponentAlterer;
import com.jalveria.util.EnumerationIterator;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * JTable that routes every renderer and editor through one shared altering wrapper, and adds
 * column tooltips, row opening and optional selection of newly inserted rows.
 */
public class ImprovedJTable extends JTable {

    private static final long serialVersionUID = 1L;

    /** The Constant ICON_COLUMN_WIDTH used for all icons columns. */
    public static final int ICON_COLUMN_WIDTH = 25;
    
    /** The focus renderer serving all renderers. */
    protected AlteringTableCellRenderer focusRenderer = new AlteringTableCellRenderer();
    
    /** The focus editor serving all editors. */
    private AlteringTableCellEditor focusEditor = new AlteringTableCellEditor();

    /**
     * Non-null exactly while registered on the model through installSelectNewRowOnInsert().
     */
    private NewRowSelectingTableModelListener newRowSelectingTableModelListener;

	/** Tooltips set per column index. */
    protected Map<Integer, String> columnTooltips = new HashMap<Integer, String>();

	/** The classes for which the JTable default renderer/editor is forced. */
    protected Set<Class<?>> forceDefaultClasses = new HashSet<Class<?>>(); 

	private RowOpener rowOpener;

	/**
	 * Stops a repeated setRowOpener() from adding a second pair of mouse and key listeners.
	 */
	private boolean rowOpeningListenersInstalled = false;

	/**
     * Instantiates a new improved jTable.
     */
    public ImprovedJTable() {
		super();
        initTable();
	}

    /**
     * Instantiates a new improved jTable.
     * 
     * @param dm the data model.
     */
    public ImprovedJTable(TableModel dm) {
		super(dm);
        initTable();
	}

    /**
     * Instantiates a new improved jTable.
     * 
     * @param dm the data model.
     * @param cm the column model.
     */
	public ImprovedJTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
        initTable();
	}

	/**
	 * Instantiates a new improved jTable.
	 * 
	 * @param numRows the number of rows.
	 * @param numColumns the number of columns.
	 */
	public ImprovedJTable(int numRows, int numColumns) {
		super(numRows, numColumns);
        initTable();
	}

	/**
	 * Instantiates a new improved jTable.
	 * 
	 * @param rowData the row data.
	 * @param columnNames the column names.
	 */
	public ImprovedJTable(Vector<?> rowData, Vector<?> columnNames) {
		super((Vector) rowData, (Vector) columnNames);
        initTable();
	}

	/**
	 * Instantiates a new improved jTable.
	 * 
	 * @param rowData the row data.
	 * @param columnNames the column names.
	 */
	public ImprovedJTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
        initTable();
	}
	
    /**
     * Instantiates a new improved jTable.
     * 
     * @param dm the data model.
     * @param cm the columns model.
     * @param sm the selection model.
     */
	public ImprovedJTable(TableModel dm, TableColumnModel cm,
			ListSelectionModel sm) {
		super(dm, cm, sm);
        initTable();
	}


	/**
	 * One focusRenderer is rewrapped on every call, so a returned renderer must be used before the
	 * next call, as JTable's per-cell painting does.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// values of a forced class use the default renderer for their class
		if (forceDefaultClasses.size() > 0) {
			Object valueAt = getValueAt(row, column);
			// Exact runtime class match: a subclass of a forced class is not forced.
			if (valueAt != null && forceDefaultClasses.contains(valueAt.getClass())) {
				focusRenderer.setWrappedRenderer(getDefaultRenderer(valueAt.getClass()));
				return focusRenderer;
			}
		}
		focusRenderer.setWrappedRenderer(super.getCellRenderer(row, column));
		return focusRenderer;
	}

	/**
	 * The shared focusEditor is rewrapped when editing starts; the same exact-class rule as for
	 * renderers applies.
	 */
	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		if (forceDefaultClasses.size() > 0) {
			Object valueAt = getValueAt(row, column);
			if (valueAt != null && forceDefaultClasses.contains(valueAt.getClass())) {
				focusEditor.setWrappedEditor(getDefaultEditor(valueAt.getClass()));
				return focusEditor;
			}
		}
		focusEditor.setWrappedEditor(super.getCellEditor(row, column));
		return focusEditor;
	}
	
	
	/**
     * Stops any editing that is currently being performed in the table.
     * Uses cellEditor to get the cellEditor if it is active.
     * 
	 */
    public void stopEditing() {
    	// The no-argument getCellEditor() returns the active editor, null when no cell is being
    	// edited.
    	TableCellEditor editor = getCellEditor(); // the cellEditor
    	if(editor!=null) {
    		editor.stopCellEditing();
    	}
    }
    

    /**
     * Adds a forcedefault for class. The default renderer/editor for this class are the 
     * ones from JTable.
     *
     * @param columnClass the class
     */
    public void addForceDefaultForClass(Class<?> columnClass) {
		forceDefaultClasses.add(columnClass);
	}
	
    /**
     * Removes the forcedefault for class.
     *
     * @param columnClass the class
     */
    public void removeForceDefaultForClass(Class<?> columnClass) {
		forceDefaultClasses.remove(columnClass);
	}

    /**
     * Adds a tooltip to a column (by id). Cannot be used for ToolTipTableModels which
     * supply a tooltip for every cell.
     *
     * @param columnIndex the column index
     * @param tooltip the tooltip
     */
    public void setToolTip(int columnIndex,String tooltip) {
    	columnTooltips.put(columnIndex, tooltip);
    }
    
	/**
	 * Determine the tooltip text to show for the current cell. This is
	 * extra sensitive to determine if:
	 * -the tablemodel itself provides a toolTip for an entire column that is different for each row.
	 * -we have a column name on the current column. 
	 * -if no tip is found we revert to the default behaviour.
	 * @param vColIndex the view index of the column
	 * @param vRowIndex the view index of the row
	 * @return the tool tip text
	 */
	protected String getToolTipText(int vColIndex, int vRowIndex) {
		// vColIndex is the View index, not the Model index.
		if (vColIndex >= 0) {
			// Tooltips are looked up by model column, while the row is passed on as a view index.
			int modelIdx = getColumnModel().getColumn(vColIndex).getModelIndex();
			if (modelIdx >= 0 ) {
				// A ToolTipTableModel takes precedence; for it, the column name is never used as a
				// fallback.
				if (getModel() instanceof ToolTipTableModel) {
					// let the columnModel determine the tooltip based on the value
					String tooltip = ((ToolTipTableModel)getModel()).getToolTip(modelIdx,vRowIndex);
					// Blank tips are ignored and fall through to the component's own tooltip.
					if (tooltip != null && tooltip.trim().length() > 0) {
						return tooltip;
					}
				} else {
					String tooltip = getModel().getColumnName(modelIdx);
					if (tooltip != null && tooltip.trim().length() > 0) {
						return tooltip;
					}
				}
			}
		}
        // Whatever was last set through setToolTipText(), possibly null.
        return super.getToolTipText();
    }

	/**
	 * Inits some defaults for a Table. 
	 * The defaults set:
	 * -make sure the rows in a jgoodies table are terminated when 
	 *  a parent field looses focus. 
	 */
	protected void initTable() {
	    JTableHeader header = getTableHeader();
	    ColumnHeaderToolTips tips = new ColumnHeaderToolTips();
	    // The same listener is put on header and body so both show the tip for the column under
	    // the pointer.
	    header.addMouseMotionListener(tips);
	    addMouseMotionListener(tips);
	    // to make sure the JFormattedTextField get's the value to the model
	    putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}
	
	
	/**
	 * Explicitly set the line count for the height of the headers. When
	 * the columns are split over lines, Java does not correctly draw the
	 * table headers (splits first line, adds all others as second line).
	 * We do a simple computation (using the base HeaderRenderer) on how much
	 * space is needed and set this as the preferred Size. 
	 * 
	 * @param lines the number of header lines
	 */
	public void setNumberOfHeaderLines(int lines) {
		TableCellRenderer dtcRenderer = getTableHeader().getDefaultRenderer();
		// Headers become HTML before measuring, so the label wraps text over the requested lines.
		convertAllColumnHeadersToHtml();
		if (dtcRenderer instanceof JLabel) {
			// A sample cell is rendered to reach the label; a renderer that returns itself carries
			// the size to every header cell.
			JLabel label = (JLabel)dtcRenderer.getTableCellRendererComponent(this, "X", false,
					false, 0, 1);
			LabelUtil.setPreferredSizeForMultiplelines(label,lines);
			label.setVerticalAlignment(SwingConstants.TOP);
		}
	}

	/**
	 * Converts all column header values to html representation. This causes 
	 * the JLabel class to guess where to split & wrap lines.
	 */
	public void convertAllColumnHeadersToHtml() {
		// Iterates view columns, so hidden columns are not converted.
		for (int columnIdx=0; columnIdx < getColumnCount();columnIdx++) {
			TableColumn column = getColumnModel().getColumn(columnIdx);
			column.setHeaderValue(LabelUtil.convertValueToHtml(column.getHeaderValue()));
		}
	}
	
	

	/**
     * Adds the alterer to both the focusEditor and the focusRenderer.
     *
     * @param alterer the alterer
     */
    public void addAlterer(JTableRendererComponentAlterer alterer) {
    	// Added to both lists in the same order so that editing and rendering are altered alike.
    	focusEditor.getAlterers().add(alterer);
    	focusRenderer.getAlterers().add(alterer);
    }
    
    /**
     * Adds an alterer so that it is used in the given position.
     *
     * @param alterer the alterer
     * @param index the index position
     */
    public void addAlterer(JTableRendererComponentAlterer alterer,int index) {
    	// Index must be in 0..size of both alterer lists, otherwise add throws
    	// IndexOutOfBoundsException.
    	focusEditor.getAlterers().add(index, alterer);
    	focusRenderer.getAlterers().add(index, alterer);
    }

    /**
     * Gets the {@link TableColumn} for a particular position in the 
     * {@link TableModel}. With model idx="0" implies the first column in the Model.
     *
     * @param modelIdx the index of the column in the model (not to be confused with view idx)
     * @return the returns null when no column is found
     */
    public TableColumn getColumnForModelIdx(int modelIdx) {
    	// Linear scan of the view columns; a model column removed from the column model is not
    	// found and gives null.
    	EnumerationIterator<TableColumn> columnIterator = new EnumerationIterator<TableColumn>(getColumnModel().getColumns());
    	for (TableColumn column : columnIterator) {
    		if (column.getModelIndex() == modelIdx) {
    			return column;
    		}
    	}
    	return null;
    }
    

    /**
     * Creates a empty (without data) first column with a fixed width.
     * If the first header of the first column is filled it won't fill up,
     * but if it is filled with a single char it will show a column of 
     * that fixed size.
     *
     * @param width the width
     */
    public void initEmptyFirstColumnHeader(int width) {
    	// Create an empty header for the aligner column
    	TableColumn col0 = getColumnModel().getColumn(0);
    	// Keep it at the given width
    	final TableCellRenderer defaultRenderer = getTableHeader().getDefaultRenderer();
		// Header shows no text but keeps the given width, wrapping the default header renderer.
		BlancoTableCellRenderer blancoCellRenderer = new BlancoTableCellRenderer(width,defaultRenderer);
		col0.setHeaderRenderer(blancoCellRenderer);
		// Max width and current width are pinned and resizing is off, so view column 0 stays at
		// the given width.
		col0.setMaxWidth(width);
		col0.setWidth(width);
		col0.setResizable(false);
    }

    public void installSelectNewRowOnInsert(){
		// Calling this again leaves the single registered listener in place.
		if (newRowSelectingTableModelListener==null){
			newRowSelectingTableModelListener=new NewRowSelectingTableModelListener();
			getModel().addTableModelListener(newRowSelectingTableModelListener);
		}
	}
    
    public void uninstallSelectNewRowOnInsert(){
		if (newRowSelectingTableModelListener!=null){
			getModel().removeTableModelListener(newRowSelectingTableModelListener);
			newRowSelectingTableModelListener=null;
		}
	}
    
    private class NewRowSelectingTableModelListener implements TableModelListener {

		public void tableChanged(final TableModelEvent e) {
			// Only single-row inserts move the selection; bulk inserts leave it as it is.
			if (e.getType()==TableModelEvent.INSERT 
			&& e.getFirstRow()==e.getLastRow()){
				// Deferred so the table has processed the insert and knows the new row before it
				// is selected.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						if (getSelectionModel()==null) {
							return;
						}
						getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getLastRow());
					}
					
				});
			}
		}
    	
    }

	/**
	 * Set a RowOpener, in order to let this JTable open a row. 
	 * @param opener the RowOpener.
	 */
	public void setRowOpener(RowOpener opener) {
		rowOpener = opener;
		installRowOpeningListeners();
	}
	
	public RowOpener getRowOpener() {
		return rowOpener;
	}

	protected void installRowOpeningListeners() {
		if (rowOpeningListenersInstalled) {
			// listeners already installed
			return;
		}
		// do opening by double click by mouse
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// Uses the selected row, not the row under the pointer; the first click of the
				// double click selects it.
				int row = getSelectedRow();
				// Ignored while editing, so a double click that starts a cell editor does not also
				// open the row.
				if (MouseEvent.BUTTON1 == e.getButton() && (e.getClickCount() == 2) && !isEditing() && row >= 0
						&& row < getRowCount()) {
					if (rowOpener != null) {
						e.consume();
						rowOpener.openRow(row);
					}
				}
			}
		});

		// do opening by <RETURN> on keyboard
		this.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				int row = getSelectedRow();
				// Consuming Enter stops JTable's own Enter key binding, which would otherwise move
				// the selection down.
				if (e.getKeyCode() == KeyEvent.VK_ENTER && !isEditing() && row >= 0 && row < getRowCount()) {
					if (rowOpener != null) {
						e.consume();
						rowOpener.openRow(row);
					}
				}
			}
		});

		rowOpeningListenersInstalled = true;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// A header update for one column only refreshes that column's header text, so the columns
		// are not rebuilt from the model.
		if (e != null && e.getFirstRow() == TableModelEvent.HEADER_ROW
				&& e.getType() == TableModelEvent.UPDATE
				&& e.getColumn() != TableModelEvent.ALL_COLUMNS) {
			int index = convertColumnIndexToView(e.getColumn());
			// A column missing from the view gives -1; its header is skipped, but the table is
			// still resized.
			if (index != -1) {
				TableColumn c = getColumnModel().getColumn(index);
				c.setHeaderValue(getModel().getColumnName(e.getColumn()));
			}
			resizeAndRepaint();
		} else {
			super.tableChanged(e);
		}
	}

	/**
	 * Class to support tooltips.
	 */
	public class ColumnHeaderToolTips extends MouseMotionAdapter {
		// Current column whose tooltip is being displayed.
		// This variable is used to minimize the calls to setToolTipText().
		TableColumn curCol;
		// Current row being displayed.
		int curRow;

		/**
		 * curCol and curRow cache the last cell, so tooltips are only reset when the pointer
		 * enters another cell.
		 */
		public void mouseMoved(MouseEvent evt) {
			TableColumn col = null;
			TableColumnModel colModel = getColumnModel();
			int vColIndex = colModel.getColumnIndexAtX(evt.getX());
			int vRowIndex = rowAtPoint(evt.getPoint());
			if (vColIndex >= 0) { // Returns -1 if not on a column.
				col = colModel.getColumn(vColIndex);
			}

			// Get tip if not currently displayed.
			if (col != curCol || vRowIndex != curRow) {
				// Delegate location of tooltip
				String toolTipText = getToolTipText(vColIndex, vRowIndex);
				// Blank tips become null so no empty tooltip box appears.
				if (toolTipText != null && toolTipText.trim().length()==0) {
					toolTipText = null;
				}
				// Set current column's tooltip.
				getTableHeader().setToolTipText(toolTipText);
				// Set current cell's tooltip.
				setToolTipText(toolTipText);
				curCol = col;
				curRow = vRowIndex;
			}
		}
	}


	/**
	 * The Interface RowOpener.
	 * 
	 * is a single method interface to open a row. 
	 */
	public interface RowOpener {

		/**
		 * Open the given row.
		 * @param row the row to open
		 */
		void openRow(int row);
	}
}
