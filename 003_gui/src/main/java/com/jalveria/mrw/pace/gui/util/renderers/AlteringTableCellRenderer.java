/*
 * Wraps a TableCellRenderer and passes the component it produces through the alterers in list
 * order, each receiving the previous one's result.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A renderer that advises a number of {@link JTableRendererComponentAlterer}s
 * to alter the component. 
 *
 *
 */
public final class AlteringTableCellRenderer implements TableCellRenderer {
    private TableCellRenderer wrappedRenderer;
    private List<JTableRendererComponentAlterer> alterers = new ArrayList<JTableRendererComponentAlterer>();
    
    public AlteringTableCellRenderer() {
        // Passes no alterers, so the list starts empty; a wrapped renderer has to be set before
        // cells are rendered.
        this(null);
    }
    
    public AlteringTableCellRenderer(TableCellRenderer wrappedRenderer, JTableRendererComponentAlterer...alterers) {
        this.wrappedRenderer = wrappedRenderer;
        this.alterers.addAll(Arrays.asList(alterers));
    }

    @Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The wrapped renderer is always asked with hasFocus false; only the alterers see the real
        // focus flag, and they get isEditor false.
        Component postprocessedComponent = wrappedRenderer.getTableCellRendererComponent(table, value, isSelected, false, row, column);
        
        // alter component
        for(JTableRendererComponentAlterer alterer: alterers) {
            postprocessedComponent = alterer.alterComponent(table, value, isSelected, hasFocus, false, row, column, postprocessedComponent);
        }
        
        return postprocessedComponent;
    }

    public TableCellRenderer getWrappedRenderer() {
        return wrappedRenderer;
    }

    public void setWrappedRenderer(TableCellRenderer wrappedRenderer) {
        // Setting the renderer to itself is ignored, since rendering would otherwise call back
        // into this method without end.
        if(wrappedRenderer != this) {
            this.wrappedRenderer = wrappedRenderer;
        }
    }

    public List<JTableRendererComponentAlterer> getAlterers() {
        return alterers;
    }

    public void setAlterers(List<JTableRendererComponentAlterer> alterers) {
        // The list is kept as given, so later changes to it, or to the list returned by
        // getAlterers, change rendering directly.
        this.alterers = alterers;
    }
}
