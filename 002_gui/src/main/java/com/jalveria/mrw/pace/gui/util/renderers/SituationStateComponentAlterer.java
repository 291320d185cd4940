package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.ApplicationIconsFactory;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.PartialLineBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.JTable;

/**
 * Used to check if the component needs to be altered to match a situationState.
 */
public class SituationStateComponentAlterer implements
        JTableRendererComponentAlterer {

    /* Fields */
    private DefaultOverlayable defaultOverlayable;
    /**
     * These components and the overlayable are shared across calls, so a returned overlayable is
     * only valid until the next cell is rendered.
     */
    private JPanel strikeThroughComponent;
    private JLabel newOverlayIcon;
    private JLabel editOverlayIcon;

    /**
     * Default constructor
     */
    public SituationStateComponentAlterer() {
        super();
        // Create an overlayable
        defaultOverlayable = new DefaultOverlayable();
        // Create an invisible component with a strike through it
        strikeThroughComponent = new JPanel();
        strikeThroughComponent.setOpaque(false);
        // Black at alpha 64 of 255 keeps the line faint; the empty border insets it by 8 pixels at
        // the top.
        strikeThroughComponent.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(8, 0, 0, 0),
                new PartialLineBorder(new Color(0, 0, 0, 64), 1, 1)));
        // Create the new row overlay icon
        newOverlayIcon = new JLabel(
                ApplicationIconsFactory
                        .getImageIcon(ApplicationIconsFactory.ApplicationIcon.SITUATION_NEW_OVERLAY));
        editOverlayIcon = new JLabel(
                ApplicationIconsFactory
                        .getImageIcon(ApplicationIconsFactory.ApplicationIcon.SITUATION_CHANGED_OVERLAY));
    }

    @Override
    public Component alterComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, boolean isEditor, int row,
            int column, Component component) {
        // If this is not a jcomponent, just return it, we can't process it
        if (!(component instanceof JComponent)) {
            return component;
        }
        // Get the situation statable object of this row
        SituationStatable situationStatable = getSituationStatable(table, row);

        // if no object for this row, nothing to do
        if (situationStatable == null) {
            return component;
        }

        // Get the changed component
        JComponent returnComponent = (JComponent) component;

        // See if this row was changed, if so, render the change
        SituationState rowState = situationStatable.getState();
        // REMOVED recolours every column. ADDED and CHANGED only mark labels that carry an icon,
        // and any other state leaves the component unchanged.
        if (SituationState.REMOVED.equals(rowState)) {
            // Change foreground color of text
            returnComponent
                    .setForeground(isSelected ? PaceColor
                            .getColor("pace.color.situationStateRemovedSelectionForeground") : PaceColor
                            .getColor("pace.color.situationStateRemovedForeground"));
            // If this is an icon label, change icon
            if (returnComponent instanceof JLabel
                    && ((JLabel) returnComponent).getIcon() != null) {
                // Assure that the icon can be rendered disabled
                returnComponent.setEnabled(true);
                ((JLabel) returnComponent)
                        .setIcon(ApplicationIconsFactory
                                .getDisabledImageIcon(((JLabel) returnComponent)
                                        .getIcon()));
            } else {
                // Otherwise, strike through the short description
                boolean isSituationColumn = column == this
                        .getShortDescriptionColumn(situationStatable);
                // The strike-through is drawn only when rendering, never in an editor, and only in
                // the short description column.
                if (!isEditor && isSituationColumn) {
                    returnComponent = getOverlayable(returnComponent);
                    PaceColor.setDefaultColor(table, returnComponent,
                            isSelected, true);
                    // Create a panel with the correct height
                    strikeThroughComponent.setPreferredSize(new Dimension(
                            returnComponent.getPreferredSize().width, 16));
                    // The width follows the cell, while the height is fixed at 16 pixels.
                    strikeThroughComponent.setMaximumSize(returnComponent
                            .getMaximumSize());
                    ((DefaultOverlayable) returnComponent)
                            .addOverlayComponent(
                                    strikeThroughComponent,
                                    SwingConstants.WEST);
                }
            }
        } else if (SituationState.ADDED.equals(rowState)
                && returnComponent instanceof JLabel
                && ((JLabel) returnComponent).getIcon() != null) {
            // The overlay icon goes onto the shared overlayable after its previous overlays have
            // been cleared.
            returnComponent = getOverlayable(returnComponent);
            PaceColor.setDefaultColor(table, returnComponent, isSelected, true);
            ((DefaultOverlayable) returnComponent).addOverlayComponent(
                    newOverlayIcon,
                    SwingConstants.SOUTH_WEST);
        } else if (SituationState.CHANGED.equals(rowState)
                && returnComponent instanceof JLabel
                && ((JLabel) returnComponent).getIcon() != null) {
            returnComponent = getOverlayable(returnComponent);
            PaceColor.setDefaultColor(table, returnComponent, isSelected, true);
            ((DefaultOverlayable) returnComponent).addOverlayComponent(
                    editOverlayIcon,
                    SwingConstants.SOUTH_WEST);
        }

        // This may be the shared overlayable wrapping the cell component rather than the component
        // that was passed in.
        return returnComponent;
    }

    /**
     * Get the situation stateable object that corresponds to this row. Your
     * object has to be {@link SituationStatable}, otherwise this renderer can't
     * work
     * 
     * @param table
     *            the table this renderer is used for
     * @param row
     *            the row for which there is going to be rendered
     * @return the {@link SituationStatable} object or null if this doesn't apply to
     *         this row
     */
    protected SituationStatable getSituationStatable(JTable table, int row) {
        // Only tables backed by an observable list model are supported
        if (!(table.getModel() instanceof ObservableListTableModel<?>)) {
            return null;
        }
        // Get the table model
        ObservableListTableModel<?> model = (ObservableListTableModel<?>) table
                .getModel();
        // Get the object in the row
        Object rowObject = model.getObjectAt(row);
        // Is it situation statable, otherwise, don't worry about changes
        if (!(rowObject instanceof SituationStatable)) {
            return null;
        }
        // Retrieve the object in the correct format
        return (SituationStatable) rowObject;
    }

    /**
     * Get the overlayable wrapping the given component
     * 
     * @param component
     *            the component that you want to put in the
     *            defaultOverlayable
     * @return the overlayable
     */
    private DefaultOverlayable getOverlayable(JComponent component) {
        // A component that is already the overlayable keeps its current overlays and wrapped
        // component.
        if (component == defaultOverlayable) {
            return defaultOverlayable;
        }
        // Remove already used components
        for (JComponent jComponent : defaultOverlayable.getOverlayComponents()) {
            // Overlays from the previous cell must go, since the overlayable is shared.
            defaultOverlayable.removeOverlayComponent(jComponent);
        }
        // Set current component, and return the overlayable
        defaultOverlayable.setActualComponent(component);
        return defaultOverlayable;
    }

    /**
     * Get the column that contains the short description
     * 
     * @param situationStatable
     *            the object to be rendered
     * @return the column index
     */
    protected int getShortDescriptionColumn(
            SituationStatable situationStatable) {
        // Compared with the column index given to alterComponent; override this when the short
        // description sits in another column.
        return 1;
    }

}
