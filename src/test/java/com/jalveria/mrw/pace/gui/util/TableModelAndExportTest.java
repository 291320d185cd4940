/*
 * Tests a table model over an observable list of Items, the Excel workbook export, and the totals
 * rows of a result table model. The two model tests run on the event dispatch thread through
 * GuiUtilTestContext.onEdt. They attach a TableModelListener to record the event types or updated
 * rows, change the list or the beans, and check both the values and the events, then call
 * cleanupAndDisconnect on the model. The export test writes a workbook through an anonymous
 * WorkbookCreator into a byte array and reads it back with POI to check headers, strings, numbers,
 * booleans and null cells.
 */
package com.jalveria.mrw.pace.gui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalveria.mrw.pace.gui.tab.ResultWithMultipleTotalsTableModel;
import com.jalveria.mrw.pace.gui.util.GuiUtilTestContext.EdtCode;
import com.jalveria.mrw.pace.gui.util.GuiUtilTestContext.Item;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.ObservableList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A table model over an observable list of beans, and the Excel export.
 */
public class TableModelAndExportTest {

	@BeforeClass
	public static void context() {
		GuiUtilTestContext.init();
	}

	@Test
	public void tableModelFollowsListAndNestedChanges() throws Throwable {
		GuiUtilTestContext.onEdt(new EdtCode() {
			public void run() throws Exception {
				Item a = new Item("a");
				Item child = new Item("x");
				a.setChild(child);
				ObservableList<Item> list = new ArrayListModel<Item>();
				list.add(a);
				// Columns are property paths; "child.name" reads the name of the row bean's child,
				// so row 0 column 1 starts as "x".
				ObservableListTableModel<Item> model = new ObservableListTableModel<Item>("items", list, Item.class,
						new Object[] { "name", "child.name" });
				final List<Integer> events = new ArrayList<Integer>();
				model.addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						events.add(e.getType());
					}
				});
				assertEquals("x", model.getValueAt(0, 1));

				// A change on the nested child, not the row bean, must still refresh the cell and
				// fire an UPDATE event.
				child.setName("y");
				assertEquals("y", model.getValueAt(0, 1));
				assertTrue(events.contains(TableModelEvent.UPDATE));

				Item b = new Item("b");
				// Adding to the list adds a row, b at index 1, and fires an INSERT event.
				list.add(b);
				assertEquals(2, model.getRowCount());
				assertTrue(events.contains(TableModelEvent.INSERT));
				// setValueAt writes through to the bean: column 0 is "name", so b's name becomes
				// "n".
				model.setValueAt("n", 1, 0);
				assertEquals("n", b.getName());

				// Removing a from index 0 shifts b up, so row 0 now shows "n".
				list.remove(0);
				assertEquals(1, model.getRowCount());
				assertEquals("n", model.getValueAt(0, 0));
				model.cleanupAndDisconnect();
			}
		});
	}

	@Test
	public void exportWorkbookWritesASheetPoiReadsBack() throws Exception {
		// The second row has a null name and a negative amount, to check how empty cells and signs
		// are exported.
		final Object[][] rows = { { "a", new BigDecimal("1.5"), Boolean.TRUE }, { null, new BigDecimal("-2"), Boolean.FALSE } };
		WorkbookCreator creator = new WorkbookCreator() {
			public int getRowCount() {
				return rows.length;
			}

			public int getColumnCount() {
				return 3;
			}

			public String getColumnHeader(int columnIndex) {
				// Only column 0 has a header; the null headers of columns 1 and 2 come back as
				// empty strings.
				return columnIndex == 0 ? "Name" : null;
			}

			public Object getCellValue(int rowIndex, int columnIndex) {
				return rows[rowIndex][columnIndex];
			}

			// A new style for every cell and row, taken from the sheet's own workbook.
			public XSSFCellStyle getCellFormat(int rowIndex, int columnIndex, XSSFSheet sheet) {
				return sheet.getWorkbook().createCellStyle();
			}

			public XSSFCellStyle getCellFormat(int rowIndex, XSSFSheet sheet) {
				return sheet.getWorkbook().createCellStyle();
			}
		};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WorkbookCreatorUtils.exportWorkbook("Items", creator, out);

		XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
		XSSFSheet sheet = workbook.getSheet("Items");
		// getLastRowNum is zero-based: the header row 0 plus two data rows gives 2.
		assertEquals(2, sheet.getLastRowNum());
		assertEquals("Name", sheet.getRow(0).getCell(0).getStringCellValue());
		assertEquals("", sheet.getRow(0).getCell(1).getStringCellValue());
		assertEquals("a", sheet.getRow(1).getCell(0).getStringCellValue());
		// The BigDecimal 1.5 is written as a numeric cell, so it reads back as the double 1.5
		// exactly.
		assertEquals(1.5, sheet.getRow(1).getCell(1).getNumericCellValue(), 0.0);
		assertTrue(sheet.getRow(1).getCell(2).getBooleanCellValue());
		// The null name of the second row is read back as an empty string cell.
		assertEquals("", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals(-2.0, sheet.getRow(2).getCell(1).getNumericCellValue(), 0.0);
		workbook.close();
	}

	/** A change of the totals updates the top and the bottom total row, not the row after each. */
	@Test
	public void totalsChangeUpdatesOnlyExistingTotalRows() throws Throwable {
		GuiUtilTestContext.onEdt(new EdtCode() {
			public void run() throws Exception {
				ObservableList<Item> results = new ArrayListModel<Item>();
				results.add(new Item("a"));
				Item totals = new Item("t");
				// one top total, one result, one bottom total: rows 0, 1 and 2
				ResultWithMultipleTotalsTableModel<Item, Item> model = new ResultWithMultipleTotalsTableModel<Item, Item>(
						"items", results, Item.class, new Object[] { "name" }, totals,
						new Object[][] { { "name" }, { "name" } }, null, null);
				// One top total, the single result and one bottom total make 3 rows.
				model.setNrTopTotals(1);
				assertEquals(3, model.getRowCount());
				final List<int[]> updates = new ArrayList<int[]>();
				model.addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						if (e.getType() == TableModelEvent.UPDATE) {
							// Records the first and last row of each UPDATE event only, ignoring
							// other event types.
							updates.add(new int[] { e.getFirstRow(), e.getLastRow() });
						}
					}
				});

				// A single change on the totals bean, which feeds both total rows.
				totals.setName("u");

				// Exactly two single-row updates, for row 0 (top total) and row 2 (bottom total).
				// Row 1 is the result row and must not be updated.
				assertEquals(2, updates.size());
				assertEquals(0, updates.get(0)[0]);
				assertEquals(0, updates.get(0)[1]);
				assertEquals(2, updates.get(1)[0]);
				assertEquals(2, updates.get(1)[1]);
				model.cleanupAndDisconnect();
			}
		});
	}
}
