package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.DoubleListTableModel;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Provides the default {@link TableCellRenderer} only for cells that are valid in the {@link DoubleListTableModel};
 * for invalid cells no renderer is returned.
 */
public final class DoubleListValidDependantTableCellRendererProvider implements DelegatingTableCellRenderer.TableCellRendererProvider {

    private final TableCellRenderer defaultRenderer;
    
    public DoubleListValidDependantTableCellRendererProvider(TableCellRenderer defaultRenderer){
        this.defaultRenderer = defaultRenderer;
    }

    /**
     * The table's model must be a DoubleListTableModel, or the cast fails. Invalid cells get null
     * instead of the default renderer.
     */
    @Override
    public TableCellRenderer getTableCellRenderer(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        DoubleListTableModel<?, ?> doubleListTableModel = (DoubleListTableModel<?, ?>)table.getModel();
        
        if (doubleListTableModel.isCellValid(row, column)) {
            return defaultRenderer;           
        } else {
            return null;
        }
    }

}
