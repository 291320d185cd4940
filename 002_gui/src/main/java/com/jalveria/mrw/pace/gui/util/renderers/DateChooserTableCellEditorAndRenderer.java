/*
 * Shows and edits a Date in a JTable cell, with one date-chooser component acting as both the
 * renderer and the editor. When editing starts, the component stores the table and that table's
 * terminateEditOnFocusLost client property. An action on the chooser sets the property to false,
 * so moving focus into the calendar does not end the edit. setDate, stopCellEditing and
 * cancelCellEditing put the saved value back through resetTerminateEditOnFocusLost. Editor
 * listeners are kept in a plain list and are notified on stop and on cancel.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.DisposableJDateChooser;
import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.mrw.pace.gui.util.PaceTextFieldDateEditor;
import com.jalveria.util.ResourceHelper;
import com.toedter.calendar.JTextFieldDateEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicTextFieldUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Class om een datum veld te kunnen gebruiken in een table, als editor en als renderer.
 */
public class DateChooserTableCellEditorAndRenderer extends DisposableJDateChooser implements TableCellEditor,
        TableCellRenderer {
    private static final long serialVersionUID = 1L;

    private List<CellEditorListener> cellEditorListeners = new ArrayList<CellEditorListener>();

    /*
     * Originele waarde van de client property terminateEditOnFocusLost van de tabel, die na het editeren
     * teruggezet wordt.
     */
    private Object oldTerminateEditOnFocusLost = null;
    /**
     * Table of the edit in progress. It is cleared only when resetTerminateEditOnFocusLost
     * actually restores the property, so while it is non-null a restore may still be pending.
     */
    private JTable table = null;

    public DateChooserTableCellEditorAndRenderer() {
        super(new PaceTextFieldDateEditor());
        setOpaque(true);
        ((JTextFieldDateEditor)getDateEditor()).setUI(new BasicTextFieldUI());

        ((JTextFieldDateEditor)getDateEditor()).setBorder(BorderFactory.createEmptyBorder());
        // The starting pattern comes from the resource key, but getTableCellEditorComponent
        // replaces it with a fixed dd-MM-yyyy pattern.
        setDateFormatString(ResourceHelper.getMessage("pace.dateformat"));
    }

    @Override
    public Object getCellEditorValue() {
        return getDate();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
            int column) {
        // setDate runs resetTerminateEditOnFocusLost before the new table is stored below, so that
        // reset can only affect a table kept from an earlier edit. A null value clears the date.
        setDate((Date) value);
        setDateFormatString("dd-MM-yyyy");
        
        // Saved before this.table is set; it is null if the table never had the property.
        oldTerminateEditOnFocusLost = table.getClientProperty("terminateEditOnFocusLost");
        this.table = table;
        
        PaceColor.setDefaultColor(table, this, isSelected, true);
        PaceColor.setDefaultColor(table, (JTextFieldDateEditor) getDateEditor(), isSelected, true);
        /*
         * The editor borders shouldn't show up at all.
         */
        ((JTextFieldDateEditor)getDateEditor()).setBorder(BorderFactory.createEmptyBorder());
        setBorder(BorderFactory.createEmptyBorder());
        return this;
    }

    @Override
    public void actionPerformed(ActionEvent e){
        if (table != null) {
            // Turns off the table's focus-lost termination before the chooser handles the action,
            // so the edit survives focus leaving the table; the saved original is restored later
            // by resetTerminateEditOnFocusLost.
            table.putClientProperty("terminateEditOnFocusLost", Boolean.FALSE);
        }
        super.actionPerformed(e);
    }
    
    @Override
    public void addCellEditorListener(CellEditorListener arg0) {
        cellEditorListeners.add(arg0);
    }

    @Override
    public void cancelCellEditing() {
        resetTerminateEditOnFocusLost();
        fireCancelCellEditing();

    }

    @Override
    public void setDate(Date date) {
        super.setDate(date);
        resetTerminateEditOnFocusLost();
    }
    
    /**
     * Restores only when a table is held and its current property differs from the saved one.
     * Example: saved TRUE, then actionPerformed set FALSE, so TRUE is put back and both fields are
     * cleared; if nothing changed the property, both fields stay and a later action can still be
     * undone.
     */
    private void resetTerminateEditOnFocusLost() {
        /*
         * Zet de client property terminateEditOnFocusLost van de tabel terug op de originele waarde.
         */        
        if ((table != null)&&(!Objects.equals(table.getClientProperty("terminateEditOnFocusLost"), this.oldTerminateEditOnFocusLost))){
            table.putClientProperty("terminateEditOnFocusLost", this.oldTerminateEditOnFocusLost);
            oldTerminateEditOnFocusLost = null;
            table = null;
        }
    }
    
    @Override
    public boolean isCellEditable(EventObject arg0) {
        return true;
    }

    @Override
    public void removeCellEditorListener(CellEditorListener arg0) {
        this.cellEditorListeners.remove(arg0);

    }

    @Override
    public boolean shouldSelectCell(EventObject arg0) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        // Listeners are told first (a JTable then reads getCellEditorValue and removes the
        // editor), then the property is restored. It always returns true, so no input is rejected
        // here.
        fireStopCellEditing();
        resetTerminateEditOnFocusLost();

        return true;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int col) {
        // This setDate call also runs the property reset, so rendering any cell while a table is
        // held can restore that table's property.
        setDate((Date) value);
                
        setEnabled(table.isCellEditable(row, col));
        PaceColor.setDefaultColor(table, this, isSelected, isEnabled());
        PaceColor.setDefaultColor(table, (JTextFieldDateEditor) getDateEditor(), isSelected, isEnabled());
        /*
         * The editor borders shouldn't show up at all.
         */
        ((JTextFieldDateEditor)getDateEditor()).setBorder(BorderFactory.createEmptyBorder());
        setBorder(BorderFactory.createEmptyBorder());
        return this;
    }

    private void fireStopCellEditing() {
        // Loops over a snapshot array, so a listener that removes itself during the callback does
        // not disturb the loop; each listener gets its own ChangeEvent.
        for (CellEditorListener listener : cellEditorListeners.toArray(new CellEditorListener[cellEditorListeners.size()])) {
            listener.editingStopped(new ChangeEvent(this));
        }
    }

    private void fireCancelCellEditing() {
        for (CellEditorListener listener : cellEditorListeners.toArray(new CellEditorListener[cellEditorListeners.size()])) {
            listener.editingCanceled(new ChangeEvent(this));
        }
    }

}
