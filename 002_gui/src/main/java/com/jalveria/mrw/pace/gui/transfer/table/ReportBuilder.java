package com.jalveria.mrw.pace.gui.transfer.table;

/**
 * Generic interface for generating reports.
 */
public interface ReportBuilder {
	
	/**
	 * Is invoked as first method.
	 */
	void open();
	
	/**
	 * Signals the beginning of the table.
	 */
	void startTable();	
	
	/**
	 * Signals the beginning of the header of the table.
	 */
	void startTableHeader();
	
	/**
	 * Adds a column header.
	 * @param columnHeader the header text of the column
	 */
	void addColumnHeader(String columnHeader);
	
	/**
	 * Signals the end of the table header.
	 */
	void endTableHeader();
	
	/**
	 * Signals the beginning of a line containing cells.
	 */
	void startLine();
	
	/**
	 * Adds a cell to the current line as string value.
	 *  
	 * @param value the text of the cell
	 */
	void addCell(String value);
	
	/**
	 * Signals the end of a line.
	 */
	void endLine();
	
	/**
	 * Signals the end of the table.
	 */
	
	void endTable();
	/**
	 * Is invoked as last method.
	 */
	void close();	
}
