package com.jalveria.mrw.pace.gui.util;

/**
 * Interface to support view of table rows in tool tip text.
 * 
 *
 */
public interface ToolTipTableModel {    
    /**
     * Returns the tool tip text for the cell at the given column and row.
     */
    public String getToolTip(int columnIndex, int rowIndex);
}
