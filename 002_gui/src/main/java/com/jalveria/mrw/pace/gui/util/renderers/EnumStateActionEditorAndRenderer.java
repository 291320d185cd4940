package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.model.SelectionState;
import com.jalveria.mrw.pace.gui.util.ObservableTreeListTableModel;
import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.util.Log;
import com.jidesoft.swing.JideBoxLayout;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EnumMap;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang.SystemUtils;

/**
 * This class can be used as a renderer and editor for {@link JTable} cells.
 * It shows a {@link JButton} between two empty filler components. When the
 * cell is only rendered, the button is enabled only if the cell is editable.
 * <p>
 * The button shown is based on the current enum state and a
 * {@link EnumMap} specified in the constructor that describes the
 * correspondence of the enum value and the state it changes to. When no
 * state follows, no button is shown.
 * </p>
 * 
 * @param <E> the enum type
 */
public class EnumStateActionEditorAndRenderer<E extends Enum<E>> extends
        AbstractCellEditor implements TableCellEditor, TableCellRenderer,
        ActionListener {

    /**
     * One shared panel and button are reused for every cell this instance renders or edits.
     */
    private static final long serialVersionUID = 1L;
    private JPanel panel;
    private JButton button;
    private Class<E> enumClass;
    private E enumState;
    private EnumMap<E, E> valueTranslationMap;
    private String name;
    /**
     * Set on the first call to getTableCellEditorComponent and never cleared, so it marks an
     * instance that has been used as an editor.
     */
    private boolean isEditor = false;
    /**
     * True from the start of editing until stopCellEditing or cancelCellEditing. It limits the
     * mouse-release click below to active editing.
     */
    private boolean isEditing = false;

    /**
     * Maps each situation state to the state it changes to; <code>null</code> means no action.
     */
    public static final EnumMap<SituationState, SituationState> SITUATIONSTATE_VALUE_TRANSLATION =
            new EnumMap<SituationState, SituationState>(SituationState.class);
    
    static {
        // added -> no action
        // changed -> unchanged
        // removed -> no action
        // unchanged -> changed
        SITUATIONSTATE_VALUE_TRANSLATION.put(SituationState.ADDED, (SituationState) null);
        SITUATIONSTATE_VALUE_TRANSLATION.put(SituationState.CHANGED, SituationState.UNCHANGED);
        SITUATIONSTATE_VALUE_TRANSLATION.put(SituationState.REMOVED, (SituationState) null);
        SITUATIONSTATE_VALUE_TRANSLATION.put(SituationState.UNCHANGED, SituationState.CHANGED);
    }
    
    public static final EnumMap<SelectionState, SelectionState> SELECTIONSTATE_VALUE_TRANSLATION =
            new EnumMap<SelectionState, SelectionState>(SelectionState.class);
    
    static {
        // selected -> not selected
        // not selected -> selected
        // unselectable -> no action
        SELECTIONSTATE_VALUE_TRANSLATION.put(SelectionState.SELECTED, SelectionState.NOT_SELECTED);
        SELECTIONSTATE_VALUE_TRANSLATION.put(SelectionState.NOT_SELECTED, SelectionState.SELECTED);
        SELECTIONSTATE_VALUE_TRANSLATION.put(SelectionState.UNSELECTABLE, (SelectionState) null);
    }
    

    /**
     * The map must hold at least one key. The enum class is taken from its first key. The name
     * prefixes the component names, e.g. "state.change", "state.empty" or "state.unchanged".
     */
    public EnumStateActionEditorAndRenderer(String name,
            EnumMap<E, E> valueTranslationMap) {
        super();
        // An empty map throws here, because the enum class is read from the first key.
        enumClass = (Class<E>) valueTranslationMap.keySet().iterator().next()
                .getClass();
        this.name = name;
        this.valueTranslationMap = valueTranslationMap;

        button = new JButton();
        button.addActionListener(this);
        button.setName(name + ".change");
        ResourceUtil.initComponent(button);
        button.setBorder(BorderFactory.createEmptyBorder());
        // The button has a fixed width of 30 and height of 40, while the two fillers share the
        // remaining width.
        button.setPreferredSize(new Dimension(30, 40));
        button.setMaximumSize(new Dimension(30, 40));

        panel = new JPanel();
        panel.setName(name);
        panel.setLayout(new JideBoxLayout(panel, JideBoxLayout.X_AXIS, 0));
        // These are the two flexible fillers. getComponent inserts the button at index 1, between
        // them, so it stays centred.
        panel.add(createDummyComponent(), JideBoxLayout.FLEXIBLE);
        panel.add(createDummyComponent(), JideBoxLayout.FLEXIBLE);
        
        /*
         * Workaround for Java 1.5, where editing may stop before the button receives the click: a release of the
         * left mouse button while editing is handled as a click on the button.
         */
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // This applies only to an editor that is still editing, on a left-button release,
                // on Java 1.5.
                if (isEditor && isEditing && e.getButton() == MouseEvent.BUTTON1 && SystemUtils.IS_JAVA_1_5) {
                    Log.warn(this, "Simulating click for java 1.5 workaround");
                    // actionPerformed does not read the event, so null is passed.
                    actionPerformed(null);
                }
            }
        });
    }

    /**
     * Creates the dummy component to left or right of the button. Makes sure no
     * background color is set on that component.
     */
    private static JComponent createDummyComponent() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        return panel;
    }

    public Object getCellEditorValue() {
        return enumState;
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // When only rendering, the button is enabled just for editable cells. A value of another
        // type shows no button.
        if (enumClass.isInstance(value)) {
            return getComponent(table, (E) value, row, column, isSelected, false, table.isCellEditable(
                    row, column));
        } else
            return getComponent(table, null, row, column, isSelected, false, false);
    }

    public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
        isEditor = true;
        isEditing = true;
        if (enumClass.isInstance(value)) {
            enumState = (E) value;
        } else {
            enumState = null;
            // A value of the wrong type cancels the editing.
            cancelCellEditing();
        }
        // The editor always draws as selected and editable.
        return getComponent(table, enumState, row, column, true, true, true);
    }

    /**
     * The button is added or removed to match the value. It is shown only when the map gives a
     * non-null next state. For example, with name "state" and value UNCHANGED the button is named
     * "state.unchanged".
     */
    private Component getComponent(JTable table, E value, int row, int column,
            boolean isSelected, boolean editor, boolean editable) {

        if (value == null) {
            // With no value there is no button, and the button is named ".empty".
            button.setName(name + ".empty");
            if (button.getParent() != null) {
                panel.remove(button);
            }
        } else {
            E nextState = valueTranslationMap.get(value);
            if (nextState == null) {
                button.setName(name + ".empty");
                if (button.getParent() != null) {
                    panel.remove(button);
                }
            } else {
                button.setName(name + "."
                        + value.name().toLowerCase());
                if (button.getParent() == null) {
                    // Index 1 places the button between the two fillers.
                    panel.add(button, JideBoxLayout.FIX, 1);
                }
            }
        }
        // This is re-run after every rename so the button's resources follow its current name.
        ResourceUtil.initComponent(button);
        button.setMinimumSize(new Dimension(16, 16));
        panel.setBorder(BorderFactory.createEmptyBorder());
        
        if (table.getModel() instanceof ObservableTreeListTableModel) {
            ObservableTreeListTableModel observableTreeListTableModel = (ObservableTreeListTableModel) table.getModel();
            boolean hasSelectedParent = observableTreeListTableModel.isParentSelected(row);
            observableTreeListTableModel.adaptColors(panel, table, hasSelectedParent, true, row, column);
            // The button gets colours only while it is in the panel.
            if (button.getParent() != null) {
                observableTreeListTableModel.adaptColors(button, table, hasSelectedParent, true, row, column);
            }
        } else {
            PaceColor.setDefaultColor(table, panel,
                    isSelected, true);
            if (button.getParent() != null) {
                PaceColor.setDefaultColor(table, button,
                        isSelected, true);
            }
        }
        // Focus moves to the button only when editing and only if a button is shown.
        if (editor && button.getParent() != null) {
            button.requestFocusInWindow();
        }
        // This is set even while the button is removed, so the state is ready when it is added
        // back.
        button.setEnabled(editable);
        // The panel's children may have changed, so its layout is marked invalid.
        panel.invalidate();
        return panel;
    }

    public void actionPerformed(ActionEvent e) {
        // This is reached only through the shown button, so the map gives a non-null state. For
        // example, CHANGED becomes UNCHANGED, which getCellEditorValue then returns.
        enumState = valueTranslationMap.get(enumState);
        stopCellEditing();
    }

    public void cancelCellEditing() {
        // The flag is cleared after listeners are told of the cancel.
        super.cancelCellEditing();
        isEditing = false;
    }

    public boolean stopCellEditing() {
        // The flag is cleared before super notifies listeners that editing stopped.
        isEditing = false;
        return super.stopCellEditing();
    }
}
