/*
 * A Runnable that, when run, starts editing one cell of a JTable, gives the resulting editor
 * keyboard focus and, if the editor is a combo box, opens its popup.
 */
package com.jalveria.mrw.pace.gui.util;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JTable;

public class DelayedTableCellEdit implements Runnable {
    private JTable table;
    private int row;
    private int col;

    public DelayedTableCellEdit(JTable table, int row, int col) {
        this.table = table;
        this.row = row;
        this.col = col;
    }

    @Override
    public void run() {
        table.editCellAt(row, col);
        Component component = table.getEditorComponent();
        // editCellAt can refuse, for example on a non-editable cell, and then there is no editor
        // component.
        if (component != null) {
            component.requestFocusInWindow();
            if (component instanceof JComboBox) {
               ((JComboBox)component).showPopup();                  
            }            
        }
    }
    
}
