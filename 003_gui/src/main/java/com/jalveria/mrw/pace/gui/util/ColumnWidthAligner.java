/*
 * Keeps column widths identical across several JTables. Every column is observed, and a change of
 * width or preferredWidth in any table schedules one pass on the Swing event thread. That pass
 * copies each column's widths from the last-changed table to every table with the same column
 * count. Reordering is disabled so column indices line up, and auto-resize is turned off for
 * tables inside a viewport. The inChange flag ignores the events that the copying itself triggers,
 * and cleanupAndDisconnect removes all column listeners.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * ColumnWidthAligner allows you to allign tables... just add the tables to the constructor
 * and the ColumnWdthAligner will align the preferred and current widths of its columns with the columns of the other tables.
 */
public class ColumnWidthAligner implements PropertyChangeListener, Runnable, Disposable {
	private List<JTable> tables;
	private boolean inChange = false;
	private boolean isInvoked = false;
	/**
	 * Only the most recent source is kept, so several changes before the queued run collapse into
	 * one pass driven by the last of them.
	 */
	private JTable lastChangedTable = null;
	
	public ColumnWidthAligner(JTable ... tables) {
		this.tables = Arrays.asList(tables);
		for (JTable table: tables) {
			table.getTableHeader().setReorderingAllowed(false);
			// Listeners go only on the columns present now; columns added to a table later are not
			// observed.
			if (table.getParent() instanceof JViewport) table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			Enumeration<TableColumn> e = table.getColumnModel().getColumns();
			while (e.hasMoreElements()) {
				TableColumn column = e.nextElement();
				column.addPropertyChangeListener(this);
			}
		}
	}
	@Override
	synchronized public void propertyChange(PropertyChangeEvent evt) {
		if (inChange) return;		
		
		if (
			(evt.getPropertyName().equals("preferredWidth") || evt.getPropertyName().equals("width")) 
			&& evt.getSource() instanceof TableColumn && evt.getNewValue() instanceof Integer
		) {
			// Null when the column belongs to none of the tables, in which case the queued run
			// does nothing.
			lastChangedTable = getTableForColumn((TableColumn) evt.getSource());
			// At most one invokeLater is pending at a time; run clears the flag first so later
			// changes can queue another pass.
			if (!isInvoked) {
				isInvoked = true;
				SwingUtilities.invokeLater(this);
			}
		}		
	}
	@Override
	synchronized public void cleanupAndDisconnect() {
		for (JTable table: tables) {
			Enumeration<TableColumn> e = table.getColumnModel().getColumns();
			while (e.hasMoreElements()) {
				TableColumn column = e.nextElement();
				column.removePropertyChangeListener(this);
			}
		}
	}
	
	private JTable getTableForColumn(TableColumn column) {
		for (JTable table: tables) for (Enumeration<TableColumn> e = table.getColumnModel().getColumns(); e.hasMoreElements(); ) if (e.nextElement() == column) return table;
		return null;
	}
	
	@Override
	synchronized public void run() {
		isInvoked = false;
		if (lastChangedTable == null ) return;
		inChange = true;
		for (int columnIndex = 0; columnIndex < lastChangedTable.getColumnCount(); columnIndex++) {
			TableColumn origColumn = lastChangedTable.getColumnModel().getColumn(columnIndex);
			int newPrefWidth = origColumn.getPreferredWidth();
			int newWidth = origColumn.getWidth();
			for (JTable table: tables) {
				// The source table itself passes this check, but its widths already match, so the
				// guarded setters below leave it alone.
				if (lastChangedTable.getColumnCount() != table.getColumnCount()) continue;//non-matching column counts...
				TableColumn column = table.getColumnModel().getColumn(columnIndex);
				// Setting only on a difference avoids needless property events and repaints.
				if (column.getPreferredWidth() != newPrefWidth) column.setPreferredWidth(newPrefWidth);
				if (column.getWidth() != newWidth) column.setWidth(newWidth);
			}
		}		
		inChange = false;
	}
}
