package com.jalveria.mrw.pace.gui.util.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders each cell with the renderer its provider chooses for it. Where the provider gives none,
 * the cell is rendered empty.
 */
public class DelegatingTableCellRenderer implements TableCellRenderer {

    /**
     * Chooses the renderer of one cell; null means the cell is to be shown empty.
     */
    public interface TableCellRendererProvider {
        TableCellRenderer getTableCellRenderer(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column);
    }

    private final TableCellRendererProvider provider;

    private final PaceDefaultTableCellRenderer emptyRenderer = new PaceDefaultTableCellRenderer();

    public DelegatingTableCellRenderer(TableCellRendererProvider provider) {
        this.provider = provider;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        TableCellRenderer renderer = provider.getTableCellRenderer(table, value, isSelected, hasFocus, row, column);
        if (renderer == null) {
            return emptyRenderer.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        }
        return renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
