/*
 * A JTable subclass that sets application colours, default cell renderers, editor alterers and a
 * font-based row height while the table initialises, and adds setup methods for BigDecimal,
 * BoundBigDecimal and enum editors and renderers. The two BigDecimal setup methods first install
 * table-wide default editors and renderers, then give each matching column that has formatters in
 * ResourceUtil its own editor and renderer pair. They read column classes from the TableModel and
 * columns from the TableColumnModel, so both must be in place before they are called. Column ids
 * for the formatter lookup come from an ObservableListTableModel when the table has one, and
 * otherwise from the table name and the model index.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.model.BoundBigDecimal;
import com.jalveria.mrw.pace.gui.util.renderers.BigDecimalTableEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.BoundBigDecimalTableEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.ComboBoxTableCellEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.EnumListCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.FocusRedBorderComponentAlterer;
import com.jalveria.mrw.pace.gui.util.renderers.MoveCaretToEndEditorAlterer;
import com.jalveria.mrw.pace.gui.util.renderers.PaceBooleanTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.PaceDefaultTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.SelectAllBigDecimalEditorAlterer;
import com.jalveria.util.EnumerationIterator;

import java.awt.Font;
import java.awt.FontMetrics;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class PaceJTable extends ImprovedJTable {
	private static final long serialVersionUID = 1L;
	public static final int ICON_COLUMN_WIDTH = 25;

	public PaceJTable() {
	}

	public PaceJTable(TableModel dm) {
		super(dm);
	}

	public PaceJTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

	public PaceJTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

	public PaceJTable(Vector<?> rowData, Vector<?> columnNames) {
		super((Vector) rowData, (Vector) columnNames);
	}

	public PaceJTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}

	public PaceJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
	}
	
	@Override
	protected void initTable() {
		addAlterer(new SelectAllBigDecimalEditorAlterer());
		addAlterer(new MoveCaretToEndEditorAlterer());
		addAlterer(new FocusRedBorderComponentAlterer());
		initColors();
		super.initTable();
		initRowHeight();
	}
	
    /**
     * Sets the row height to the line height of the look-and-feel "Table.font" plus 2 pixels; for
     * example, a font whose metrics report a height of 16 gives rows of 18. The JLabel serves only
     * to obtain FontMetrics for that font.
     */
    protected void initRowHeight() {
        Font tableFont = (Font) UIManager.getLookAndFeelDefaults().get("Table.font");
		JLabel label = new JLabel("X");
        label.setFont(tableFont);
        FontMetrics fontMetrics = label.getFontMetrics(tableFont);
        setRowHeight(fontMetrics.getHeight() + 2);
    }
	
	/**
	 * set the colors and all the default - renderers
	 */
	private void initColors() {	
		setForeground(PaceColor.getColor("pace.color.foreground"));
		setBackground(PaceColor.getColor("pace.color.background"));
		// Opaque so that the configured background colour is actually painted.
		setOpaque(true);
		// A single renderer instance is shared by the Object, Icon, String and Date columns, while
		// Boolean columns get their own renderer.
		PaceDefaultTableCellRenderer defaultRenderer = new PaceDefaultTableCellRenderer();
		setDefaultRenderer(Object.class, defaultRenderer);
		setDefaultRenderer(Icon.class, defaultRenderer);
		setDefaultRenderer(String.class, defaultRenderer);
		setDefaultRenderer(Date.class, defaultRenderer);
		setDefaultRenderer(Boolean.class, new PaceBooleanTableCellRenderer());
	}
	
	/***************** BigDecimal & BoundBigDecimal *******************************/
	/**
	 * init BoundBigDecimal editor and renderer, using the column's
	 * BigDecimalFormatters (from ResourceUtil) where they are defined.
	 * This method should be invoked after the TableModel and the TableColumnModel has been initialized
	 */
	public void initBoundBigDecimalEditorAndRenderer() {
		initBoundBigDecimalEditorAndRenderer(false);
	}
		
	/**
	 * The flag is passed to every editor and renderer built here, including the per-column ones;
	 * the no-argument overload passes false.
	 */
	public void initBoundBigDecimalEditorAndRenderer(boolean showManualAutomaticButton) {
		BoundBigDecimalTableEditorAndRenderer bigDecimalRenderer = new BoundBigDecimalTableEditorAndRenderer(showManualAutomaticButton);
		setDefaultRenderer(BoundBigDecimal.class, bigDecimalRenderer);
		BoundBigDecimalTableEditorAndRenderer bigDecimalEditor = new BoundBigDecimalTableEditorAndRenderer(showManualAutomaticButton);
		setDefaultEditor(BoundBigDecimal.class, bigDecimalEditor);
		// Columns are visited in view order, but their class is read through getModelIndex, so a
		// moved column still maps to the right model column.
		for (Iterator<TableColumn> it=new EnumerationIterator<TableColumn>(getColumnModel().getColumns()).iterator();it.hasNext();) {
			TableColumn column = it.next();
			// isAssignableFrom also accepts subclasses of BoundBigDecimal as the column class.
			if (BoundBigDecimal.class.isAssignableFrom(getModel().getColumnClass(column.getModelIndex()))) {
				String columnId = getColumnId(column);
				BigDecimalFormatter[] formats = ResourceUtil.getFormat(columnId);
				if( formats!=null && formats.length>0) {
					// Fresh instances are created for each column because setBigDecimalFormatter
					// changes the object it is called on; reusing the table-wide defaults would
					// push this column's formats onto every other BoundBigDecimal column.
					bigDecimalRenderer = new BoundBigDecimalTableEditorAndRenderer(showManualAutomaticButton); //don't remove this here, it does matter
					bigDecimalEditor = new BoundBigDecimalTableEditorAndRenderer(showManualAutomaticButton); //don't remove this here, it does matter

					bigDecimalEditor.setBigDecimalFormatter(formats);
					// The renderer gets the result of a second lookup instead of the array already
					// passed to the editor.
					formats = ResourceUtil.getFormat(columnId);
					bigDecimalRenderer.setBigDecimalFormatter(formats);
					
					column.setCellEditor(bigDecimalEditor);
					column.setCellRenderer(bigDecimalRenderer);					
				}
			}
		}
	}

	/**
	 * Without an ObservableListTableModel the id is built from the table name and model index: a
	 * table named "orders" with model index 3 gives "orders.column3", and an unnamed table gives
	 * "null.column3".
	 */
	private String getColumnId(TableColumn column) {
		String columnId;
		if( getModel() instanceof ObservableListTableModel)
			columnId = ((ObservableListTableModel)getModel()).getColumnId(column.getModelIndex());
		else
			columnId = getName()+".column"+column.getModelIndex();
		return columnId;
	}
		
	/***************** BigDecimalFormatter *******************************/
	/**
	 * init BigDecimal editor and BigDecimal renderer, using the column's
	 * BigDecimalFormatters (from ResourceUtil) where they are defined.
	 * This method should be invoked after the TableModel and the TableColumnModel has been initialized
	 */
	public void initBigDecimalEditorAndRenderer() {
		BigDecimalTableEditorAndRenderer bigDecimalRenderer = new BigDecimalTableEditorAndRenderer();
		// Editor and renderer names are derived from the table name, so setName should be called
		// before this method for the names to be meaningful.
		bigDecimalRenderer.setName(getName()+".bigDecimal.renderer");
		setDefaultRenderer(BigDecimal.class, bigDecimalRenderer);
		BigDecimalTableEditorAndRenderer bigDecimalEditor = new BigDecimalTableEditorAndRenderer();
		bigDecimalEditor.setName(getName()+".bigDecimal.editor");
		setDefaultEditor(BigDecimal.class, bigDecimalEditor);
		for (Iterator<TableColumn> it=new EnumerationIterator<TableColumn>(getColumnModel().getColumns()).iterator();it.hasNext();) {
			TableColumn column = it.next();
			if (BigDecimal.class.isAssignableFrom(getModel().getColumnClass(column.getModelIndex()))) {
				String columnId = getColumnId(column);
				BigDecimalFormatter[] formats = ResourceUtil.getFormat(columnId);
				if( formats!=null && formats.length>0) {
					bigDecimalRenderer = new BigDecimalTableEditorAndRenderer(); //don't remove this here, it does matter
					bigDecimalEditor = new BigDecimalTableEditorAndRenderer(); //don't remove this here, it does matter

					// Only the first formatter of the array is used here, whereas the
					// BoundBigDecimal variant passes the whole array.
					bigDecimalEditor.setBigDecimalFormatter(formats[0]);	
					bigDecimalEditor.setName(getName()+".column"+column.getModelIndex()+".editor");
					formats = ResourceUtil.getFormat(columnId);
					bigDecimalRenderer.setBigDecimalFormatter(formats[0]);
					bigDecimalRenderer.setName(getName()+".column"+column.getModelIndex()+".renderer");
					
					column.setCellEditor(bigDecimalEditor);
					column.setCellRenderer(bigDecimalRenderer);					
				}
			}
		}
	}
	
	/**************** EnumEditorAndRenderer **************************/
	/**
	 * init CellEditor using ComboBox for the enum, and enums list renderer (using the key ENUM.null for null value)
	 * @param enumClass the enum class for the column
	 */
	public <E extends Enum<E>> void initEnumEditorAndRenderer(Class<E> enumClass) {
		// For an enum named Status the null value is rendered with the key "Status.null". This
		// list renderer is shared by the editing combo box and the rendering combo box.
		EnumListCellRenderer enumRenderer = new EnumListCellRenderer(
			enumClass.getSimpleName()+".null");
		ComboBoxTableCellEditorAndRenderer comboEditor = new ComboBoxTableCellEditorAndRenderer(enumClass.getEnumConstants());
		comboEditor.setRenderer(enumRenderer);
		// Only the editing combo box is made deletable, so the user can clear a value while
		// editing; the combo box used for rendering is left unchanged.
		ResourceUtil.makeComboBoxSelectionDeletable(comboEditor);
		ComboBoxTableCellEditorAndRenderer comboRenderer = new ComboBoxTableCellEditorAndRenderer(enumClass.getEnumConstants());
		comboRenderer.setRenderer(enumRenderer);
			
		// Installed as the defaults for the enum class, so any column whose model reports that
		// class uses them unless the column has its own editor or renderer.
		setDefaultEditor(enumClass, comboEditor);
		setDefaultRenderer(enumClass, comboRenderer);
	}
}
