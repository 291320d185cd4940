package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ComponentMetaData;
import com.jalveria.mrw.pace.gui.util.PaceColor;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Combo box serving as table cell editor and as renderer. Choosing an item stops the editing.
 * As renderer it shows the cell value selected, in the colours of {@link PaceColor}; the value
 * set with {@link #setRenderEmptyObject(Object)} is rendered as an empty label instead.
 *
 * The type is raw, so subclasses can use models of their own element type.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ComboBoxTableCellEditorAndRenderer extends JComboBox implements TableCellEditor, TableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Rendered as an empty label; null: none.
     */
    private Object renderEmptyObject = null;

    private final JLabel emptyLabel = new JLabel();

    /**
     * The border of the combo box itself, put back on every call: the table's alterers put their
     * border around the one found.
     */
    private Border ownBorder;

    /**
     * True while a cell value is put into the combo box, so that selection does not count as a
     * choice of the user.
     */
    private boolean settingValue = false;

    public ComboBoxTableCellEditorAndRenderer(Object[] values) {
        super(values);
        init();
    }

    /**
     * @param nullLabel the text shown for null
     */
    public ComboBoxTableCellEditorAndRenderer(Object[] values, String nullLabel) {
        this(values);
        setRenderer(new SimpleNullLabelListCellRenderer(nullLabel));
    }

    public ComboBoxTableCellEditorAndRenderer(ComboBoxModel model) {
        super(model);
        init();
    }

    /**
     * @param nullLabel the text shown for null
     */
    public ComboBoxTableCellEditorAndRenderer(ComboBoxModel model, String nullLabel) {
        this(model);
        setRenderer(new SimpleNullLabelListCellRenderer(nullLabel));
    }

    /**
     * Offers the allowed constants, shown by their enum labels with the postfix; null shows the
     * label of "&lt;EnumSimpleName&gt;.null".
     */
    public ComboBoxTableCellEditorAndRenderer(Enum<?>[] allowedEnums, Class<? extends Enum<?>> enumClass,
            String postFix, ComponentMetaData componentMetaData) {
        this((Object[]) allowedEnums);
        setRenderer(new EnumListCellRenderer(enumClass.getSimpleName() + ".null", postFix, componentMetaData));
    }

    private void init() {
        ownBorder = getBorder();
        putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!settingValue) {
                    stopCellEditing();
                }
            }
        });
    }

    public void setRenderEmptyObject(Object renderEmptyObject) {
        this.renderEmptyObject = renderEmptyObject;
    }

    /**
     * Selects the value. A value the list does not hold is still shown, through the model.
     */
    private void selectValue(Object value) {
        settingValue = true;
        try {
            setSelectedItem(value);
            Object selected = getSelectedItem();
            if (value != null && selected != value && !value.equals(selected)) {
                getModel().setSelectedItem(value);
            }
        } finally {
            settingValue = false;
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        if (renderEmptyObject != null && value == renderEmptyObject) {
            emptyLabel.setBorder(null);
            PaceColor.setDefaultColor(table, emptyLabel, isSelected, table.isCellEditable(row, column));
            return emptyLabel;
        }
        setBorder(ownBorder);
        selectValue(value);
        PaceColor.setDefaultColor(table, this, isSelected, table.isCellEditable(row, column));
        return this;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        setBorder(ownBorder);
        selectValue(value);
        return this;
    }

    public Object getCellEditorValue() {
        return getSelectedItem();
    }

    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return true;
    }

    public boolean stopCellEditing() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        for (CellEditorListener listener : listenerList.getListeners(CellEditorListener.class)) {
            listener.editingStopped(changeEvent);
        }
        return true;
    }

    public void cancelCellEditing() {
        ChangeEvent changeEvent = new ChangeEvent(this);
        for (CellEditorListener listener : listenerList.getListeners(CellEditorListener.class)) {
            listener.editingCanceled(changeEvent);
        }
    }

    public void addCellEditorListener(CellEditorListener l) {
        listenerList.add(CellEditorListener.class, l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        listenerList.remove(CellEditorListener.class, l);
    }
}
