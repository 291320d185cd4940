package com.jalveria.mrw.pace.gui.util.renderers;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * An editor that advises a number of {@link JTableRendererComponentAlterer}s
 * to alter the component.
 *
 * As default state, this editor can be used with {@link AlteringTableCellRenderer}
 * to get visual consistency in the table.
 * 
 *
 */
public final class AlteringTableCellEditor extends JTextField implements TableCellEditor {
    private static final long serialVersionUID = 1L;
    
    /**
     * Has the purpose to allow the editor grabbing the focus.
     * This requires the editor to be shown.
     */
    private static final class FocusOnComponentRunnable implements Runnable {
        /**
         * May be null, in which case run does nothing.
         */
        private Component component;
        
        /**
         * @param component may be {@code null}
         */
        public FocusOnComponentRunnable(final Component component) {
            this.component = component;
        }

        public void run() {
            if (component != null) {
                component.requestFocusInWindow();
            }
        }        
    }
    
    private TableCellEditor wrappedEditor;
    private List<JTableRendererComponentAlterer> alterers = new ArrayList<JTableRendererComponentAlterer>();
    
    public AlteringTableCellEditor() {
        // With no wrapped editor every method falls back to a default: no component, not editable,
        // and stop and select succeed.
        this(null);
    }
    
    /**
     * The given alterers are copied into a new list; getAlterers and setAlterers later share the
     * live list.
     */
    public AlteringTableCellEditor(TableCellEditor wrappedEditor, JTableRendererComponentAlterer...alterers) {
        this.wrappedEditor = wrappedEditor;
        this.alterers.addAll(Arrays.asList(alterers));
    }

    public TableCellEditor getWrappedEditor() {
        return wrappedEditor;
    }
    
    public void setWrappedEditor(TableCellEditor wrappedEditor) {
        // Setting this editor as its own wrapped editor is ignored, since delegation would then
        // call itself endlessly.
        if(wrappedEditor != this) {
            this.wrappedEditor = wrappedEditor;
        }
    }

    /**
     * Typically a number of {@link JTableRendererComponentAlterer}s are used to manipulate 
     * the component before the editor is used to gain focus and edit the cell.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if(wrappedEditor == null) {
            return null;
        }
        
        final Component component = wrappedEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
        
        // force focus on component
        SwingUtilities.invokeLater(new FocusOnComponentRunnable(component));
        
        // Focus is requested later on the event dispatch thread, once the table shows the
        // component; it goes to the unaltered editor component, not to any wrapper.
        Component postprocessedComponent = component;
        // alter component
        for(JTableRendererComponentAlterer alterer: alterers) {
            // Alterers run in list order, each receiving the previous result; hasFocus and
            // isEditor are always passed as true.
            postprocessedComponent = alterer.alterComponent(table, value, isSelected, true, true, row, column, postprocessedComponent);
        }
        
        return postprocessedComponent;
    }
    
    public void addCellEditorListener(CellEditorListener l) {
        if(wrappedEditor == null) {
            return;
        }
        wrappedEditor.addCellEditorListener(l);
    }

    public void cancelCellEditing() {
        if(wrappedEditor == null) {
            return;
        }
        
        wrappedEditor.cancelCellEditing();
    }

    public Object getCellEditorValue() {
        if(wrappedEditor == null) {
            return null;
        }
        
        return wrappedEditor.getCellEditorValue();
    }

    public boolean isCellEditable(EventObject anEvent) {
        if(wrappedEditor == null) {
            return false;
        }
        
        return wrappedEditor.isCellEditable(anEvent);
    }
    
    public void removeCellEditorListener(CellEditorListener l) {
        if(wrappedEditor == null) {
            return;
        }
        
        wrappedEditor.removeCellEditorListener(l);
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        if(wrappedEditor == null) {
            return true;
        }
        
        return wrappedEditor.shouldSelectCell(anEvent);
    }

    public boolean stopCellEditing() {
        if(wrappedEditor == null) {
            return true;
        }
        
        return wrappedEditor.stopCellEditing();
    }

    public List<JTableRendererComponentAlterer> getAlterers() {
        // Returns the live list; changes to it apply to later cells.
        return alterers;
    }

    public void setAlterers(List<JTableRendererComponentAlterer> alterers) {
        // The given list is stored as it is, without a copy.
        this.alterers = alterers;
    }
}
