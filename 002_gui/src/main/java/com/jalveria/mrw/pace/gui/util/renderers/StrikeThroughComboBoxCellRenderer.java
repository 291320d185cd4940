/*
 * Wraps another list cell renderer and draws a horizontal strike line over any non-null value that
 * availableItems does not contain. The list and table entry points both call the wrapped renderer
 * and pass its component to getStrikeThroughComponent. That method sets the component inside one
 * shared overlayable and lays the strike panel over it. Since the overlayable and strike panel are
 * shared fields, a returned wrapper only holds until the next render call.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.PaceDefaultOverlayable;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Renders an outdated value in a strike through
 */
public class StrikeThroughComboBoxCellRenderer extends DefaultListCellRenderer
        implements TableCellRenderer {

    private static final long serialVersionUID = 1L;
    /**
     * One overlayable is reused for every struck-through cell. getOverlayable replaces its actual
     * component each time.
     */
    private DefaultOverlayable defaultOverlayable;
    private JPanel strikeThroughComponent;
    /* Fields */
    private PaceDefaultListCellRenderer cellRenderer;
    private List<?> availableItems;

    /**
     * Default constructor
     */
    public StrikeThroughComboBoxCellRenderer(PaceDefaultListCellRenderer cellRenderer, List<?> availableItems) {
        super();
        this.cellRenderer = cellRenderer;
        // The list is kept as given, so later changes to it affect later renders. Membership is
        // tested with contains.
        this.availableItems = availableItems;
        // Create an overlayable for list
        defaultOverlayable = new PaceDefaultOverlayable();
        // Use transparent panel
        defaultOverlayable.setOpaque(false);

        // Create an invisible component with a strike through it
        strikeThroughComponent = new JPanel();
        strikeThroughComponent.setOpaque(false);
        // The 8-pixel empty top border pushes the line toward the middle of the 16-pixel-high
        // panel. The line colour is black at alpha 128, so it is semi-transparent.
        strikeThroughComponent.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createEmptyBorder(8, 0, 0, 0), new PartialLineBorder(
                new Color(0, 0, 0, 128), 1, 1)));
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        JComponent retval = (JComponent) cellRenderer.getListCellRendererComponent(
                list, value, index, isSelected, cellHasFocus);
        return getStrikeThroughComponent(value, retval);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // Only a wrapped renderer that also implements TableCellRenderer can serve a table.
        // Otherwise this method throws a RuntimeException.
        if (cellRenderer instanceof TableCellRenderer) {
            JComponent retval = (JComponent) ((TableCellRenderer) cellRenderer)
                    .getTableCellRendererComponent(table, value, isSelected, hasFocus,
                            row, column);
            return getStrikeThroughComponent(value, retval);
        }
        throw new RuntimeException("CellRenderer is not of type TableCellRenderer, please do not use in a table");
    }

    public Component getStrikeThroughComponent(Object value, JComponent retval) {
        JComponent returnComponent;
        // A null value is never struck through. availableItems must not be null, or contains would
        // fail.
        if (value != null && !availableItems.contains(value)) {
            returnComponent = getOverlayable(retval);
            // Create a panel with the correct height
            strikeThroughComponent.setPreferredSize(new Dimension(retval
                    .getPreferredSize().width,
                    16));
            // The panel takes the wrapped component's preferred width and a fixed height of 16, so
            // the line spans the width of the rendered text.
            strikeThroughComponent.setMaximumSize(retval.getMaximumSize());
            ((DefaultOverlayable) returnComponent).addOverlayComponent(
                    strikeThroughComponent, SwingConstants.WEST);
        } else {
            returnComponent = retval;
        }
        return returnComponent;
    }

    private DefaultOverlayable getOverlayable(JComponent component) {
        // If the wrapped renderer returned this same overlayable, it is reused as it is rather
        // than being set as its own actual component.
        if (component == defaultOverlayable) {
            return defaultOverlayable;
        }
        // Remove already used components
        for (JComponent jComponent : defaultOverlayable.getOverlayComponents()) {
            // Earlier overlays are removed first so the wrapper carries only the strike panel
            // added for this cell and nothing left from a previous one.
            defaultOverlayable.removeOverlayComponent(jComponent);
        }
        // Set current component, and return the overlayable
        defaultOverlayable.setActualComponent(component);
        return defaultOverlayable;
    }
}
