package com.jalveria.mrw.pace.gui.util;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Utility class to support operations with workbook.
 * 
 *
 */
public class WorkbookCreatorUtils {
	/**
	 * Exports the specified tab of a dataset to a workbook in excel 2007 format
	 * ({@code xlsx}).
	 * 
	 * @param id
	 *            The identifier associated with the tab (called sheet in the workbook model).
	 * @param workbookCreator
	 *            The model of the workbook.
	 * @param outputStream
	 *            The output stream to write to.
	 */
	public static void exportWorkbook(String id, WorkbookCreator workbookCreator,
			OutputStream outputStream) throws IOException {
		XSSFRow excelRow;
		XSSFCell excelCell;

		XSSFWorkbook wb = new XSSFWorkbook();
		// The id becomes the sheet name, so it must be a name POI accepts for a sheet.
		XSSFSheet sheet = wb.createSheet(id);

		// prepare and write column headers
		excelRow = sheet.createRow(0);
		for (int c = 0; c < workbookCreator.getColumnCount(); c++) {
			excelCell = excelRow.createCell(c);
			String value = workbookCreator.getColumnHeader(c);
			excelCell.setCellValue(value == null ? "" : value);
			// The header style comes from the two-argument getCellFormat, with the column index
			// passed as its first argument.
			excelCell.setCellStyle(workbookCreator.getCellFormat(c, sheet));
		}

		// select and write displayed data
		for (int r = 0; r < workbookCreator.getRowCount(); r++) {
			// Data rows are shifted by one because row 0 holds the headers: data row 0 goes to
			// sheet row 1.
			excelRow = sheet.createRow(r + 1);
			for (int c = 0; c < workbookCreator.getColumnCount(); c++) {
				excelCell = excelRow.createCell(c);

				Object valueObject = workbookCreator.getCellValue(r, c);

				if (valueObject instanceof Boolean) {
					excelCell.setCellValue((Boolean) valueObject);
				} else if (valueObject instanceof BigDecimal) {
                    // BigDecimal is stored as a double, so digits beyond double precision are
                    // lost.
                    excelCell.setCellValue(((BigDecimal) valueObject).doubleValue());
                } else if (valueObject instanceof Date) {
                    excelCell.setCellValue((Date) valueObject);
                } else {
					// null becomes an empty text cell; any other type is written as its toString
					// text.
					excelCell.setCellValue(valueObject == null ? "" : valueObject.toString());
				}
				excelCell.setCellStyle(workbookCreator.getCellFormat(r, c, sheet));
			}
		}

		// auto size column widths
		for (int c = 0; c < workbookCreator.getColumnCount(); c++) {
			// Runs after all rows are written, so the widths take every cell into account.
			sheet.autoSizeColumn(c);
		}
		wb.write(outputStream);
		// The output stream is not closed here; the caller keeps ownership of it.
		wb.close();
	}
}
