/*
 * Colors a cell as header or footer when its row or column index is in one of two configured sets.
 * Indices may be negative to count from the end, so -1 is the last row or column. Selected cells
 * and all other cells get the default colors, with editors treated as unselected and editable.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.PaceColor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;

/**
 * Alters the component so that it is set to a different color if the row or column is the header or footer row.
 * 
 */
public class HeaderFooterAlterer implements JTableRendererComponentAlterer {

    /**
     * Non-negative indices count from the left, negative ones from the right (-1 is the last
     * column).
     */
    private final Set<Integer> headerFooterColumns = new HashSet<>();
    private final Set<Integer> headerFooterRows = new HashSet<>();

    /**
     * Initializes an Alterer with the headers defined in the leftmost columns.
     * @param numberOfHeaderColumns number of columns on the left that is a header column
     */
    public HeaderFooterAlterer(int numberOfHeaderColumns) {
        // For example, 2 gives header columns {0, 1} and no header rows.
        this(Collections.<Integer>emptyList(), getHeaderList(numberOfHeaderColumns));
    }
    
    public HeaderFooterAlterer(Collection<Integer> headerFooterRows, Collection<Integer> headerFooterColumns) {
        // Null means none; the indices are copied into the sets, so later changes to the arguments
        // have no effect and duplicates collapse.
        if (headerFooterRows != null) {
            this.headerFooterRows.addAll(headerFooterRows);
        }
        if (headerFooterColumns != null) {
            this.headerFooterColumns.addAll(headerFooterColumns);
        }
    }
    
    public Component alterComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, boolean isEditor,
            int row, int column, Component component) {
        if (component != null) {
            // A selected header cell falls through to the default selection coloring.
            if (!isSelected && isHeaderRowOrColumn(table, row, column)) {
                component.setForeground(PaceColor.getColor("pace.color.foreground"));
                component.setBackground(PaceColor.getColor("pace.color.titleColumnBackground"));
                PaceColor.setAutomaticOpacity(component, table);
            } else {
                // An editor is never colored as selected and always counts as editable.
                PaceColor.setDefaultColor(table, component, isSelected && !isEditor,
                                        isEditor || table.isCellEditable(row, column));
            }
        }
        return component;
    }

    private boolean isHeaderRowOrColumn(JTable table, int row, int column) {
        return headerFooterRows.contains(row) || headerFooterRows.contains(getNegativeRowIndex(table, row)) 
            || headerFooterColumns.contains(column) || headerFooterColumns.contains(getNegativeColumnIndex(table, column)); 
    }
    
    private int getNegativeColumnIndex(JTable table, int column) {
        // With 5 columns, column 4 gives -(5 - 4) = -1 and column 0 gives -5.
        return -(table.getColumnCount() - column);
    }

    private int getNegativeRowIndex(JTable table, int row) {
        // Uses the table's current row count, so with 10 rows, row 9 maps to -1.
        return -(table.getRowCount() - row);
    }

    private static Collection<Integer> getHeaderList(int nrOfHeaders) {
        // Zero gives an empty list; a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        List<Integer> headerList = new ArrayList<>(nrOfHeaders);
        for (int header = 0; header < nrOfHeaders; header++) {
            headerList.add(header);
        }
        return headerList;
    }
}
