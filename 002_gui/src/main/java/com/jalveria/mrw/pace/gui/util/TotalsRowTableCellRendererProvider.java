package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.tab.ResultWithMultipleTotalsTableModel;
import com.jalveria.mrw.pace.gui.util.renderers.DelegatingTableCellRenderer;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A {@link DelegatingTableCellRenderer.TableCellRendererProvider} that provides a different
 * {@link TableCellRenderer} for {@link ResultWithMultipleTotalsTableModel}s
 * rendering totals-rows.
 *
 */
public class TotalsRowTableCellRendererProvider implements DelegatingTableCellRenderer.TableCellRendererProvider {

    private final TableCellRenderer defaultRenderer;
    private final TableCellRenderer totalsRenderer;
    private final ResultWithMultipleTotalsTableModel<?, ?> tableModel;

    /**
     * C'tor.
     *
     * @param tableModel
     *            the concerning tableModel performing some totals rows.
     * @param defaultRenderer
     *            the default renderer.
     * @param totalsRenderer
     *            the totals row renderer.
     */
    public TotalsRowTableCellRendererProvider(ResultWithMultipleTotalsTableModel<?, ?> tableModel,
            TableCellRenderer defaultRenderer, TableCellRenderer totalsRenderer) {
        this.defaultRenderer = defaultRenderer;
        this.totalsRenderer = totalsRenderer;
        this.tableModel = tableModel;
    }

    @Override
    public TableCellRenderer getTableCellRenderer(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column) {
        // Only the row decides which renderer is used. Value, column, selection and focus are
        // passed through, and both renderers may be the same instance.
        if (tableModel.isTotalRow(row)) {
            return totalsRenderer;
        }
        return defaultRenderer;
    }

}
