package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.model.BoundBigDecimal;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Provides the default renderer only for {@link BoundBigDecimal} values whose manual/automatic flag is set; for
 * other values no renderer is provided.
 */
public final class ManualAutomaticDependantTableCellRendererProvider
        implements DelegatingTableCellRenderer.TableCellRendererProvider {

    private final TableCellRenderer defaultRenderer;

    public ManualAutomaticDependantTableCellRendererProvider(TableCellRenderer defaultRenderer) {
        this.defaultRenderer = defaultRenderer;
    }
    
    public TableCellRenderer getTableCellRenderer(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // Returns null for every other value, including null and a BoundBigDecimal whose flag is
        // false.
        if (value instanceof BoundBigDecimal && ((BoundBigDecimal) value).getManualAutomatic()) {
            return defaultRenderer;
        } else {
            return null;
        }
    }
    
}
