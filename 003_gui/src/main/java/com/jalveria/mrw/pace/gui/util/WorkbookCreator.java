package com.jalveria.mrw.pace.gui.util;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Models a workbook that can be used to export a table
 * to excel 2007.
 *
 */
public interface WorkbookCreator {
	/**
	 * Gets the number of rows for the table.
	 * 
	 * @return row count
	 */
	public int getRowCount();
	
	/**
	 * Gets the number of columns for the table.
	 * 
	 * @return column count
	 */
	public int getColumnCount();
	
	/**
	 * Get the column header for the column index provided.
	 * 
	 * @param columnIndex
	 * @return column header
	 */
	public String getColumnHeader(int columnIndex);
	
	/**
	 * Get generic cell value. Column or row level formatting must be 
	 * handled by calling {@link WorkbookCreator#getCellFormat(int,int,XSSFSheet)}.
	 * 
	 * @param rowIndex
	 * @param columnIndex
	 * @return generic cell value
	 */
	public Object getCellValue(int rowIndex, int columnIndex);
	
	/**
	 * Get cell formatting information for the row and column index provided.
	 * 
	 * @param rowIndex
	 * @param columnIndex
	 * @param sheet
	 * @return cell format
	 */
	public XSSFCellStyle getCellFormat(int rowIndex, int columnIndex, XSSFSheet sheet);
	
	/**
	 * Get cell formatting information for the header cell at the given index.
	 * @param rowIndex
	 * @param sheet
	 * @return cell format
	 */
	public XSSFCellStyle getCellFormat(int rowIndex, XSSFSheet sheet);
}
