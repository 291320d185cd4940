/*
 * Base Swing tab that shows an observable list as a single-selection table, optionally with a
 * vertical toolbar for adding, deleting and moving rows. Subclasses supply the list, the column
 * properties, an optional icon property and the doNew, doDelete and doMove operations. setup
 * builds the table model, the table, its container and the toolbar in that order, then wires the
 * listeners. Row indexes from the table are used directly as indexes into getList(). A
 * double-click or Enter opens the row's object in the application, requestFocus can start editing
 * a cell addressed by a property path, and the table layout is saved and restored in the GUI
 * config under the key table.
 */
package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractConfigManager;
import com.jalveria.mrw.pace.gui.AbstractTransferHandler;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.gui.util.PaceJScrollPane;
import com.jalveria.mrw.pace.gui.util.PaceJTable;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.renderers.BlancoTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.ComboBoxTableCellEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.LabelTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.MultiplePropertyListAndTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.ObservableListComboBoxTableCellEditorAndRenderer;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jgoodies.binding.list.ObservableList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public abstract class AbstractEncapsulatedListTab<T, ELEMENT> extends DefaultTab<T> {
    private static final long serialVersionUID = 1L;

    /**
     * Created in setup and null before it runs, so the actions, listeners, lookups and state
     * methods below all depend on setup having been called.
     */
    protected PaceJTable table;

    /**
     * Set in setup: the iconed variant when getIconProperty is non-null, the plain one otherwise.
     * It is registered as a disposable of the tab.
     */
    protected ObservableListTableModel<ELEMENT> tableModel;

    protected Class<T> clazzT;
    protected Class<ELEMENT> clazzELEMENT;

    /**
     * Both flags are read only in setup, so their setters must be called before setup to have any
     * effect.
     */
    private boolean showToolbar = true;

    private boolean useScrollPane = true;

    /**
     * These remain null unless setup ran with the toolbar shown.
     */
    protected AbstractAction newElementAction = null;
    protected AbstractAction deleteElementAction = null;
    protected AbstractAction moveElementUpAction = null;
    protected AbstractAction moveElementDownAction = null;

    /**
     * TableModelListener implementation selecting the newly inserted row.
     */
    private class NewRowSelectingTableModelListener implements TableModelListener {
        public void tableChanged(final TableModelEvent e) {
            // Only deal with row insertions
            if (e.getType() == TableModelEvent.INSERT) {
                // Only deal with row insertions, which loaded one row only! (i.e. user inserted a new row into the table)
                if (e.getFirstRow() == e.getLastRow()) {
                    // Set the selection using invokeLater because the new row was unknown at the time of the method call
                    // TODO Dies funktioniert nur ohne Sortierung!
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            table.getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getLastRow());
                        }
                    });
                }
            }
        }
    }

    /**
     * The resource name is tab. plus the lowercased simple class name, so a class CustomerOrder
     * gives tab.customerorder. Keys such as .table, .toolbar, .new and .rowIcon are appended to it
     * later, and the title is looked up from that name.
     */
    public AbstractEncapsulatedListTab(Class<T> clazz, Class<ELEMENT> listClass) {
        super("tab." + clazz.getSimpleName().toLowerCase());
        clazzT = clazz;
        clazzELEMENT = listClass;
        setTitle(ResourceUtil.getLabel(getName()));
    }

    /**
     * Turns view column 0 into a fixed-width icon column. Cells are drawn by a label renderer
     * keyed name.rowIcon, and the header by a blank renderer of the same width that wraps the
     * default header renderer. Resizing is disabled so the column stays exactly as wide as the
     * icon.
     */
    protected void initIcon() {
        LabelTableCellRenderer iconRenderer = new LabelTableCellRenderer(getName() + ".rowIcon", true);
        TableColumn column = table.getColumnModel().getColumn(0);
        column.setCellRenderer(iconRenderer);

        TableCellRenderer defaultRenderer = table.getTableHeader().getDefaultRenderer();
        BlancoTableCellRenderer blancoTableCellRenderer = new BlancoTableCellRenderer(iconRenderer.getPreferredSize().width, defaultRenderer);
        column.setHeaderRenderer(blancoTableCellRenderer);
        column.setResizable(false);
        column.setMaxWidth(iconRenderer.getPreferredSize().width);
    }

    protected class NewElementAction extends AbstractAction {
        private static final long serialVersionUID = 1L;

        public NewElementAction(String name) {
            ResourceUtil.initAction(this, name);
        }

        public void actionPerformed(ActionEvent e) {
            doNew();
        }
    }

    /**
     * Enabled only while a row is selected. The constructor registers on the table's selection
     * model, so the table must already exist, and valueChanged(null) sets the initial state.
     */
    protected class DeleteElementAction extends AbstractAction implements ListSelectionListener {
        private static final long serialVersionUID = 1L;

        public DeleteElementAction(String name) {
            ResourceUtil.initAction(this, name);
            table.getSelectionModel().addListSelectionListener(this);
            valueChanged(null);
        }

        public void actionPerformed(ActionEvent e) {
            // The follow-up selection is computed from the list size before deletion. With five
            // rows and row 2 selected, it ends at row 2, which now holds the former row 3. With
            // the last row 4 selected, it ends at row 3, the new last row. With the only row
            // selected, nothing is selected afterwards.
            int selectedRow = table.getSelectedRow();
            // Ends any running cell edit before the list is changed.
            stopEditing();
            int newSelectedRow = selectedRow + 1;
            if (newSelectedRow >= getList().size()) {
                newSelectedRow--;
            }
            if ((selectedRow >= 0) && (selectedRow < getList().size())) {
                ELEMENT object = getList().get(selectedRow);
                doDelete(object);
            }
            if (newSelectedRow > 0) {
                newSelectedRow--;
                table.getSelectionModel().setSelectionInterval(newSelectedRow, newSelectedRow);
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            setEnabled((table.getSelectedRow() >= 0));
        }
    }

    /**
     * Shifts the selected element by delta rows, -1 for up and 1 for down. It also listens to the
     * table model because inserting or removing rows changes whether the target row exists.
     */
    protected class MoveElementAction extends AbstractAction implements ListSelectionListener, TableModelListener {
        private static final long serialVersionUID = 1L;

        private int delta = 1;

        public MoveElementAction(String name, int delta) {
            this.delta = delta;
            ResourceUtil.initAction(this, name);
            table.getSelectionModel().addListSelectionListener(this);
            table.getModel().addTableModelListener(this);
            valueChanged(null);
        }

        public void actionPerformed(ActionEvent e) {
            int selectedRow = table.getSelectedRow();
            stopEditing();
            int newSelectedRow = table.getSelectedRow() + delta;
            // For example, delta -1 on row 0 gives -1, so nothing moves. The same target-row test
            // drives the enabled state in valueChanged.
            if ((newSelectedRow >= 0) && (newSelectedRow < table.getRowCount())) {
                ELEMENT object = getList().get(selectedRow);
                if (table.getCellEditor() != null) {
                    table.getCellEditor().stopCellEditing();
                }
                // After doMove the selection follows the element to its new row.
                doMove(object, newSelectedRow);
                table.getSelectionModel().setSelectionInterval(newSelectedRow, newSelectedRow);
            }
        }

        public void valueChanged(ListSelectionEvent e) {
            int selectedRow = table.getSelectedRow();
            int newSelectedRow = selectedRow + delta;
            setEnabled(((selectedRow >= 0) && (newSelectedRow >= 0) && (newSelectedRow < table.getRowCount())));
        }

        public void tableChanged(TableModelEvent e) {
            valueChanged(null);
        }
    }

    /**
     * Asks any active cell editor to stop, so pending input is applied before the list is read or
     * changed.
     */
    private void stopEditing() {
        TableCellEditor editor = table.getCellEditor();
        if (editor != null) {
            editor.stopCellEditing();
        }
    }

    /**
     * Builds the model that adds the icon property as a column. The raw construction is why
     * unchecked warnings are suppressed.
     */
    @SuppressWarnings("unchecked")
    protected IconedObservableListTableModel<ELEMENT> createIconedObservableListTableModel() {
        return new IconedObservableListTableModel(getName() + ".table", clazzELEMENT, getList(), getIconProperty(), getColumnProperties());
    }

    /**
     * The list shown in the table. Its indexes must match the table's row indexes, which every row
     * lookup in this class relies on.
     */
    abstract protected ObservableList<? extends ELEMENT> getList();

    protected ObservableListTableModel<ELEMENT> createObservableListTableModel() {
        return new ObservableListTableModel<ELEMENT>(getName() + ".table", getList(), clazzELEMENT, getColumnProperties());
    }

    /**
     * Overridable factory; tableModel is already set when setup calls it.
     */
    protected PaceJTable createTable() {
        return new PaceJTable(tableModel);
    }

    /**
     * Steps are ordered by dependency: the model before the table, and the table before the icon
     * column, the container and the actions, whose constructors register listeners on the table.
     * The new-row selector is added after the toolbar actions.
     */
    public void setup() {
        setLayout(new BorderLayout());

        Object iconProperty = getIconProperty();
        if (iconProperty != null) {
            tableModel = createIconedObservableListTableModel();
        } else {
            tableModel = createObservableListTableModel();
        }
        addDisposable(tableModel);
        table = createTable();
        table.setName(getName() + ".table");
        ResourceUtil.initComponent(table, this);

        // Single selection matches the actions and lookups, which use only getSelectedRow.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        AbstractTransferHandler.getInstance().addActions(table);

        if (iconProperty != null) {
            initIcon();
        }

        if (useScrollPane) {
            PaceJScrollPane scrollPane = new PaceJScrollPane(table);
            add(BorderLayout.CENTER, scrollPane);
        } else {
            JPanel tablePanel = new JPanel(new BorderLayout());
            // Without a scroll pane the header is not shown automatically, so it is placed above
            // the table by hand. A border in the look and feel's grid color frames both.
            tablePanel.add(BorderLayout.NORTH, table.getTableHeader());
            tablePanel.add(BorderLayout.CENTER, table);
            tablePanel.setBorder(BorderFactory.createLineBorder(UIManager.getLookAndFeelDefaults().getColor("Table.gridColor")));
            add(BorderLayout.CENTER, tablePanel);
        }

        if (showToolbar) {
            JToolBar buttonPanel = new JToolBar(getName() + ".toolbar", JToolBar.VERTICAL);
            ResourceUtil.initComponent(buttonPanel, this);
            buttonPanel.setFloatable(false);
            newElementAction = new NewElementAction(getName() + ".new");
            deleteElementAction = new DeleteElementAction(getName() + ".delete");
            moveElementUpAction = new MoveElementAction(getName() + ".up", -1);
            moveElementDownAction = new MoveElementAction(getName() + ".down", 1);
            buttonPanel.add(newElementAction);
            buttonPanel.add(deleteElementAction);
            buttonPanel.add(moveElementUpAction);
            buttonPanel.add(moveElementDownAction);
            add(BorderLayout.EAST, buttonPanel);
        }

        table.getModel().addTableModelListener(new NewRowSelectingTableModelListener());

        initMoveToTab();

        // Installs the decimal editors and renderers last, once the table is configured;
        // subclasses may override either step.
        initBoundBigDecimals();
        initBigDecimals();
    }

    /**
     * A left-button double-click or Enter opens the selected row, but only while no cell is being
     * edited, so these gestures don't interfere with editing.
     */
    protected void initMoveToTab() {
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                super.mouseClicked(e);
                if (MouseEvent.BUTTON1 == e.getButton() && e.getClickCount() == 2) {
                    if ((!table.isEditing() && (table.getSelectedRow() >= 0) && (table.getSelectedRow() <= getList().size()))) {
                        openRow(table.getSelectedRow());
                    }
                }
            }
        });
        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                int selectedRow = table.getSelectedRow();
                if ((e.getKeyCode() == KeyEvent.VK_ENTER) && !table.isEditing() && (selectedRow >= 0) && (selectedRow <= getList().size())) {
                    openRow(selectedRow);
                }
            }
        });
    }

    /**
     * Resolves the element through getObjectToOpen and asks the application to open it with this
     * tab's variable map and root file. Null elements are skipped, and so are removed situation
     * objects, unless the tab's situation type is INITIAL. Objects without a situation state are
     * always opened.
     */
    protected void openRow(int selectedRow) {
        ELEMENT object = getList().get(selectedRow);
        if (object != null) {
            Object targetObject = getObjectToOpen(object);
            if (SituationType.INITIAL.equals(getSituationType()) // Always allow opening initial Situation objects
                    || !(targetObject instanceof SituationStatable)
                    || !SituationState.REMOVED.equals(((SituationStatable) targetObject).getState())) { // Disallow opening of removed Situation objects
                AbstractApplication.instance().openObject(new GuiSelection<Object>(targetObject, getVariableMap(), getRootFile()));
            }
        }
    }

    /**
     * Column properties define the model's columns, and a null icon property means no icon column.
     * doNew, doDelete and doMove perform the list changes triggered by the toolbar actions.
     */
    abstract protected Object[] getColumnProperties();

    abstract protected Object getIconProperty();

    abstract protected void doNew();

    abstract protected void doDelete(ELEMENT object);

    abstract protected void doMove(ELEMENT object, int newPos);

    /**
     * Handles row-addressed paths such as [3].name. The part before the first dot gives the row
     * once everything but digits and minus signs is dropped, and the rest names the column
     * property, so [3].address.street gives row 3 and property address.street. A path without a
     * dot or with a negative row returns false. A row part with no number, such as [].name, makes
     * parseInt fail and falls through to the superclass, as do paths that don't start with [.
     */
    @Override
    public boolean requestFocus(String property) {

        if (property.startsWith("[")) {
            int index = property.indexOf(".");
            if (index < 0) {
                return false;
            }

            String rowIdent = property.substring(0, index);
            String columnProperty = property.substring(index + 1);

            try {
                int rowNumber = Integer.parseInt(rowIdent.replaceAll("[^-\\d]", ""));
                if (rowNumber < 0) {
                    return false;
                }
                
                int columnIdx = tableModel.getColumnIndexForProperty(columnProperty);
                int columnNumber = table.convertColumnIndexToView(columnIdx);

                return doFocusEdit(rowNumber, columnNumber, columnProperty);

            } catch (NumberFormatException e) {
            }
        }

        return super.requestFocus(property);

    }

    /**
     * A negative view column means the property has no visible column, so nothing is edited.
     * Otherwise editing starts at the cell, the editor component gets focus and a combo box editor
     * opens its popup. The result is true even when editCellAt started no editor.
     */
    protected boolean doFocusEdit(int rowNumber, int columnNumber, String columnProperty) {
        if (columnNumber < 0) {
            return false;
        }

        table.editCellAt(rowNumber, columnNumber);
        Component component = table.getEditorComponent();
        if (component != null) {
            component.requestFocusInWindow();
            if (component instanceof JComboBox) {
                ((JComboBox) component).showPopup();
            }
        }

        return true;

    }

    protected void initBoundBigDecimals() {
        table.initBoundBigDecimalEditorAndRenderer();
    }

    protected void initBigDecimals() {
        table.initBigDecimalEditorAndRenderer();
    }
    
    /**
     * Registers, for every column of typeClass, a combo box editor and a separate combo box
     * renderer over the same list. Both show the given properties joined by the separator and use
     * the key typeClass simple name plus .null for the empty value. Only the editor lets its
     * selection be cleared.
     */
    @SuppressWarnings("unchecked")
    protected void setTypeEditor(Class<?> typeClass, ObservableList<?> list, String separator, String[] properties) {
        ComboBoxTableCellEditorAndRenderer typeEditor = new ObservableListComboBoxTableCellEditorAndRenderer(list);
        MultiplePropertyListAndTableCellRenderer typeEditorCellRenderer = new MultiplePropertyListAndTableCellRenderer(typeClass, properties, separator,
                typeClass.getSimpleName() + ".null");
        typeEditor.setRenderer(typeEditorCellRenderer);
        ResourceUtil.makeComboBoxSelectionDeletable(typeEditor);

        ComboBoxTableCellEditorAndRenderer typeRenderer = new ObservableListComboBoxTableCellEditorAndRenderer(list);
        MultiplePropertyListAndTableCellRenderer typeRendererCellRenderer = new MultiplePropertyListAndTableCellRenderer(typeClass, properties, separator,
                typeClass.getSimpleName() + ".null");
        typeRenderer.setRenderer(typeRendererCellRenderer);

        table.setDefaultEditor(typeClass, typeEditor);
        table.setDefaultRenderer(typeClass, typeRenderer);
    }
    
    protected <E extends Enum<E>> void setEnumEditor(Class<E> enumClass) {
        table.initEnumEditorAndRenderer(enumClass);        
    }

    protected final boolean isShowToolbar() {
        return showToolbar;
    }

    protected final void setShowToolbar(boolean showToolbar) {
        this.showToolbar = showToolbar;
    }

    protected final boolean isUseScrollPane() {
        return useScrollPane;
    }

    protected final void setUseScrollPane(boolean useScrollPane) {
        this.useScrollPane = useScrollPane;
    }

    /**
     * Hook for opening a related object instead of the clicked element; by default the element
     * itself is opened.
     */
    protected Object getObjectToOpen(ELEMENT clickedObject) {
        return clickedObject;
    }

    /**
     * Adds the table's layout under the key table. setGuiState reads it back and leaves the table
     * unchanged when that key is absent.
     */
    public PaceConfig getGuiState(PaceConfig config) {
        PaceConfig newConfig = super.getGuiState(config);
        newConfig.put("table", AbstractConfigManager.getTableConfig(table));
        return newConfig;
    }

    public void setGuiState(PaceConfig config) {
        super.setGuiState(config);
        PaceConfig tableConfig = config.getConfig("table");
        if (tableConfig != null) {
            AbstractConfigManager.setTableConfig(table, tableConfig);
        }
    }

    /**
     * Maps a point in table coordinates to the element of that row, or returns null when the point
     * lies outside all rows.
     */
    public ELEMENT getObjectAt(int x, int y) {
        int row = table.rowAtPoint(new Point(x, y));
        if (row >= 0) {
            return getList().get(row);
        }
        return null;
    }

    public ELEMENT getSelectedObject() {
        int row = table.getSelectedRow();
        if (row >= 0) {
            return getList().get(row);
        }
        return null;
    }

    /**
     * Null clears the selection. Otherwise the element's list index is selected and the table
     * takes focus.
     */
    public void setSelectedObject(ELEMENT object) {
        if (object == null) {
            table.clearSelection();
        } else {
            int row = getList().indexOf(object);
            table.getSelectionModel().setSelectionInterval(row, row);
            table.requestFocus();
        }
    }
}
