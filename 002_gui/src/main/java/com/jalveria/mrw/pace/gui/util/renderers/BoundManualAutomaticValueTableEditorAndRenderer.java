package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.model.BoundManualAutomaticValue;
import com.jalveria.mrw.pace.gui.util.BoundManualAutomaticValueTextField;
import com.jalveria.mrw.pace.gui.util.PaceColor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.plaf.basic.BasicFormattedTextFieldUI;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Cell editor / Renderer voor een BoundManualAutomaticValueTextField.
 */
public class BoundManualAutomaticValueTableEditorAndRenderer extends BoundManualAutomaticValueTextField implements
        TableCellEditor, TableCellRenderer {
    private static final long serialVersionUID = 1L;

    private List<CellEditorListener> cellEditorListeners = new ArrayList<>();

    /**
     * Kopie van de originele waarde, zodat die bij cancelCellEditing teruggezet kan worden.
     */
    private BoundManualAutomaticValue value = null;

    /**
     * True zodra deze instantie als editor gebruikt is.
     */
    private boolean isEditor = false;

    /**
     * Indien deze waarde op true staat, dan wordt in getTableCellRendererComponent de waarde
     * zelf opgeslagen voor latere reset bij cancelCellEditing.
     */
    private boolean showEditable = false;

    public BoundManualAutomaticValueTableEditorAndRenderer() {
        this(true);
    }

    /**
     * Empty borders and the basic formatted-field UI on both text fields keep the look-and-feel
     * field decoration out of the table cell.
     */
    public BoundManualAutomaticValueTableEditorAndRenderer(boolean showManualAutomaticButton) {
        super(showManualAutomaticButton);
        getAutomaticValueTextField().setBorder(BorderFactory.createEmptyBorder());
        getAutomaticValueTextField().setUI(new BasicFormattedTextFieldUI());
        getManualValueTextField().setBorder(BorderFactory.createEmptyBorder());
        getManualValueTextField().setUI(new BasicFormattedTextFieldUI());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Nothing resets this, so once this instance has edited, getComponent takes the editor
        // branch on every later call, renderer calls included.
        isEditor = true;
        // Deselected before getComponent stores the new copy, because itemStateChanged stops
        // editing on deselection whenever value is non-null.
        getManualAutomaticButton().setSelected(false);
        setEnabled(true);
        return getComponent(table.getValueAt(row, column), isSelected, table);
    }

    /**
     * Shared by editor and renderer. A value that is not a BoundManualAutomaticValue, null
     * included, leaves the field and the stored copy as they were.
     */
    private Component getComponent(Object value, boolean isSelected, JComponent parent) {
        if (value instanceof BoundManualAutomaticValue) {
            /**
             * Copy the value holder so that the original values can be restored on cancel.
             */
            BoundManualAutomaticValue boundValue = (BoundManualAutomaticValue) value;
            this.value = new BoundManualAutomaticValue(boundValue.getManualValue(), boundValue.getAutomaticValue(),
                    boundValue.getManualAutomatic());
            singleUnboundSet(boundValue.getManualValue(), boundValue.getAutomaticValue(), boundValue.getManualAutomatic());
        }
        setBorder(null);
        /*
         * We are editing the table
         */
        if (isEditor) {
            if (getManualAutomaticButton().isVisible()) {
                PaceColor.setDefaultColor(parent, this, false, true);
            } else {
                // With the button hidden, the colours follow the value: manual paints as
                // unselected and enabled, automatic as selected and disabled.
                PaceColor.setDefaultColor(parent, this, !getValue().getManualAutomatic(), getValue().getManualAutomatic());
                getManualValueTextField().setDisabledTextColor(getAutomaticValueTextField().getForeground());
            }
        } else {
            getManualValueTextField().setEditable(false);
            // Looks enabled only when the table reports the cell editable (the renderer sets this)
            // and the value is manual.
            PaceColor.setDefaultColor(parent, this, isSelected, isEnabled() && getValue().getManualAutomatic());
            /*
             * Disabled tekst krijgt dezelfde kleur als de voorgrond in plaats van grijs.
             */
            getAutomaticValueTextField().setDisabledTextColor(getAutomaticValueTextField().getForeground());
            getManualValueTextField().setDisabledTextColor(getManualValueTextField().getForeground());
        }

        getManualValueTextField().setBorder(BorderFactory.createEmptyBorder());
        return this;
    }

    @Override
    public void addCellEditorListener(CellEditorListener arg0) {
        cellEditorListeners.add(arg0);
    }

    /**
     * Expects value to hold the copy taken when editing began; it is cleared here and in
     * stopCellEditing.
     */
    @Override
    public void cancelCellEditing() {
        /**
         * Reset the value to what it was before.
         */
        singleUnboundSet(value.getManualValue(), value.getAutomaticValue(), value.getManualAutomatic());
        value = null;

        fireCancelCellEditing();
    }

    @Override
    public Object getCellEditorValue() {
        // Returns the field's live value, not the copy kept for cancelling.
        return getValue();
    }

    /**
     * Non-mouse events always start editing. With the button shown, a table click inside the
     * button strip starts editing, and elsewhere only when the button is already selected; without
     * the button any click does.
     */
    @Override
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent) {
            if (getManualAutomaticButton().isVisible() && ((MouseEvent) anEvent).getComponent() instanceof JTable) {
                /**
                 * Get the rectangle that we're clicking in and see if we can return true when we're coming from the auto
                 * manual button region.
                 */
                JTable table = (JTable) ((MouseEvent) anEvent).getComponent();
                int column = table.columnAtPoint(((MouseEvent) anEvent).getPoint());
                int row = table.rowAtPoint(((MouseEvent) anEvent).getPoint());

                Rectangle cellRect = table.getCellRect(row, column, true);

                int xInCell = ((MouseEvent) anEvent).getPoint().x - cellRect.x;
                // Assumes the button sits at the cell's right edge: a 120 pixel cell with a 20
                // pixel button gives 100, so x from 100 to 119 counts as the button.
                int buttonStartsAtX = cellRect.width - (int) getManualAutomaticButton().getPreferredSize().getWidth();
                if (xInCell >= buttonStartsAtX) {

                    if (((MouseEvent) anEvent).getClickCount() >= 1) {
                        return true;
                    } else {
                        return false;
                    }
                } else {

                    /*
                     * Edit if we have activated editing and we are clicking on the cell before.
                     */
                    if (((MouseEvent) anEvent).getClickCount() >= 1 && getManualAutomaticButton().isSelected()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } else {

                /**
                 * If we are just editing manual, we allow this always if the press took at least one click.
                 */
                if (((MouseEvent) anEvent).getClickCount() >= 1) {
                    return true;
                } else {
                    return false;
                }
            }

        }
        return true;
    }

    @Override
    public void removeCellEditorListener(CellEditorListener arg0) {
        cellEditorListeners.remove(arg0);
    }

    @Override
    public boolean shouldSelectCell(EventObject arg0) {
        return true;
    }

    @Override
    public boolean stopCellEditing() {
        commitEdit();
        value = null;
        fireStopCellEditing();
        return true;
    }

    private void fireStopCellEditing() {
        // Iterates a snapshot so a listener may remove itself while being notified.
        for (CellEditorListener listener : cellEditorListeners.toArray(new CellEditorListener[cellEditorListeners.size()])) {
            listener.editingStopped(new ChangeEvent(this));
        }
    }

    private void fireCancelCellEditing() {
        for (CellEditorListener listener : cellEditorListeners.toArray(new CellEditorListener[cellEditorListeners.size()])) {
            listener.editingCanceled(new ChangeEvent(this));
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        setEnabled(table.isCellEditable(row, column));
        // getComponent replaces the stored copy with every rendered value, so rendering other
        // cells during an edit changes what cancel restores.
        Component component = getComponent(value, isSelected, table);
        /**
         * This is the critical action that will show the value to which we eventually can revert.
         */
        if (showEditable && (value instanceof BoundManualAutomaticValue)) {
            this.value = new BoundManualAutomaticValue(((BoundManualAutomaticValue) value).getManualValue(),
                    ((BoundManualAutomaticValue) value).getAutomaticValue(), ((BoundManualAutomaticValue) value)
                            .getManualAutomatic());
        }
        getManualValueTextField().setEditable(false);
        return component;
    }

    @Override
    public void itemStateChanged(ItemEvent arg0) {
        // Superclass first so the field reflects the new button state; then an active edit (value
        // non-null) ends when the button is turned off.
        super.itemStateChanged(arg0);

        /*
         * Als je de manueel/automatisch knop uitschakelt tijdens het editeren, dan wordt het editeren gestopt.
         */
        if (isEditor && (value != null) && !getManualAutomaticButton().isSelected()) {
            stopCellEditing();
        }
    }

    /**
     * Laat de renderer de getoonde waarde bijhouden zodat cancelCellEditing ernaar kan terugkeren.
     */
    public void setShowEditable() {
        showEditable = true;
    }

    /**
     * Swing can call this while the superclass constructor installs the look and feel, before the
     * text fields exist, hence the null checks.
     */
    @Override
    public void setForeground(Color fg) {
        super.setForeground(fg);
        if (getManualValueTextField() != null) {
            getManualValueTextField().setForeground(fg);
            getManualValueTextField().setDisabledTextColor(getManualValueTextField().getForeground());
        }
        if (getAutomaticValueTextField() != null) {
            getAutomaticValueTextField().setForeground(fg);
        }
    }

}
