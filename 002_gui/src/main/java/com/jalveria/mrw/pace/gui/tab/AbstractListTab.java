/*
 * A base Swing tab that shows a list of objects in a single-selection table, with an optional
 * vertical toolbar of new, delete, move-up and move-down actions. setup() must run before the
 * table-dependent methods: it builds the table model from getColumnProperties and getIconProperty,
 * creates the table, wraps it in a scroll pane or a bordered panel, and adds the toolbar.
 * Subclasses make the actual list edits in doNew, doDelete and doMove. The selection-bound actions
 * listen to the table and enable themselves from the selected row and the shared readOnly flag.
 * Row opening, focus requests of the form "[row].property", saved table layout and preferred
 * column widths are handled here as well.
 */
package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractConfigManager;
import com.jalveria.mrw.pace.gui.AbstractTransferHandler;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.ListTab;
import com.jalveria.mrw.pace.gui.util.ImprovedJTable;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.gui.util.PaceJScrollPane;
import com.jalveria.mrw.pace.gui.util.PaceJTable;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.renderers.LabelTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.MultiplePropertyListAndTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.ObservableListComboBoxTableCellEditorAndRenderer;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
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
import javax.swing.table.TableColumn;

/**
 * Base tab that shows an object list in a table, with optional toolbar actions
 * to create, delete and move elements.
 * 
 * @param <T>
 */
public abstract class AbstractListTab<T> extends DefaultTab<ObservableList<? extends T>>
		implements ImprovedJTable.RowOpener, ListTab<T>, ComponentListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Element class of the list; it is passed to both table model variants and gives the default
	 * tab name.
	 */
	protected final Class<T> clazzT;
	private PaceJTable table;
	private ObservableListTableModel<T> tableModel;
	/**
	 * These layout flags are read only inside setup(), so changing them after setup has no visible
	 * effect.
	 */
	private boolean showToolbar = true;
	private boolean showMoveButtons = true;
	private boolean useScrollPane = true;
	/**
	 * When false, setup still creates and configures the table but adds neither it nor the toolbar
	 * to the tab.
	 */
	private boolean showTable = true;
	private boolean addCopyPasteActions = true;

	/**
	 * The action fields stay null until addActionsToToolbar creates them, which is why setEditable
	 * null-checks each one.
	 */
	private AbstractAction newElementAction = null;
	private AbstractSelectedElementAction deleteElementAction = null;
	protected AbstractSelectedElementAction moveElementUpAction = null;
	protected AbstractSelectedElementAction moveElementDownAction = null;

	/**
	 * Read by every AbstractSelectedElementAction in resetEnabled; while true, those actions are
	 * always disabled.
	 */
	protected boolean readOnly = false;
	/**
	 * The scroll pane or bordered panel that wraps the table; it stays null when showTable is
	 * false.
	 */
	private JComponent tableComponent;

	/**
	 * One width per view column, possibly with the icon width at index 0; null means no automatic
	 * sizing on resize.
	 */
	private int preferredColumnWidth[] = null;

	/**
	 * The name is derived from the element class: for a class Order it becomes "tab.list.order",
	 * the title is looked up under that key, and the form prefix is "tab.list.order.".
	 */
	public AbstractListTab(Class<T> clazz) {
		super("tab.list." + clazz.getSimpleName().toLowerCase());
		this.clazzT = clazz;
		setTitle(ResourceUtil.getLabel(getName()));
		formPrefix = getName() + ".";
	}

	public AbstractListTab(String name, Class<T> clazz) {
		super(name);
		this.clazzT = clazz;
		setTitle(ResourceUtil.getLabel(getName()));
		formPrefix = getName() + ".";
	}

	/**
	 * initialize the iconrenderer for the first column
	 */
	protected void initIcon() {

		// Called only when getIconProperty is non-null; column 0 is treated as the icon column,
		// and its renderer is keyed by the tab name plus ".rowIcon".
		LabelTableCellRenderer iconRenderer = new LabelTableCellRenderer(getName() + ".rowIcon", true);

		TableColumn column = table.getColumnModel().getColumn(0);
		column.setCellRenderer(iconRenderer);
		table.initEmptyFirstColumnHeader(PaceJTable.ICON_COLUMN_WIDTH);

	}

	/**
	 * Ignores the selection entirely and always delegates to doNew.
	 */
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
	 * Base for actions that act on the selected row. The constructor registers on the table's
	 * selection model, so instances can only be built after setup has created the table. The
	 * initial valueChanged(null) sets the enabled state before any selection event arrives.
	 */
	protected abstract class AbstractSelectedElementAction extends AbstractAction implements ListSelectionListener {

		private static final long serialVersionUID = 1L;

		public AbstractSelectedElementAction(String name) {
			ResourceUtil.initAction(this, name);

			getTable().getSelectionModel().addListSelectionListener(this);
			valueChanged(null);
		}

		public final void actionPerformed(ActionEvent e) {
			int row = getTable().getSelectedRow();
			// The bounds check skips a stale selection index that points past the end of a list
			// that has just shrunk.
			if (row >= 0 && row < getTableModel().getRowCount()) {
				T selectedObject = getTableModel().getObjectAt(row);
				actionPerformed(row, selectedObject);
			}

		}

		public final void valueChanged(ListSelectionEvent e) {
			if (table == null)
				return;

			// Selection changes only trigger a recomputation; the decision itself lives in
			// resetEnabled and isActionEnabled.
			resetEnabled();

		}

		/**
		 * Also called from setEditable, so that a change of readOnly is reflected without waiting
		 * for a selection event.
		 */
		public void resetEnabled() {
			if (readOnly) {
				setEnabled(false);
			} else {
				int row = getTable().getSelectedRow();
				if (row >= 0 && row < getTableModel().getRowCount()) {
					T selectedObject = getTableModel().getObjectAt(row);
					setEnabled(isActionEnabled(row, selectedObject));
				} else {
					setEnabled(false);
				}
			}
		}

		protected abstract boolean isActionEnabled(int row, T selectedObject);

		protected abstract void actionPerformed(int row, T selectedObject);

	}

	protected class DeleteElementAction extends AbstractSelectedElementAction {
		private static final long serialVersionUID = 1L;

		public DeleteElementAction(String name) {
			super(name);
		}

		/**
		 * The selection after a delete is traced as follows. Deleting row 2 of 5 gives newRow 3,
		 * then 2, so the element that followed the deleted one is selected. Deleting row 4 of 5
		 * gives 5, clamped to 4, then 3, which is the new last row. Deleting row 0 of 1 gives 0,
		 * so nothing is selected.
		 */
		protected void actionPerformed(int row, T selectedObject) {
			// Ends any running cell edit before the element is removed, so no editor stays bound
			// to a row that has vanished.
			stopEditing();
			int newRow = row + 1;
			if (newRow >= getTableModel().getRowCount())
				newRow--;

			if (selectedObject != null) {
				doDelete(selectedObject);
			}

			if (newRow > 0) {
				newRow--;
				getTable().getSelectionModel().setSelectionInterval(newRow, newRow);
			}
		}

		protected boolean isActionEnabled(int row, T selectedObject) {
			// The subclass hook isDeleteEnabled can veto deletion for individual elements.
			if (selectedObject != null && isDeleteEnabled(selectedObject))
				return true;
			return false;
		}

	}

	/**
	 * A delta of -1 moves the selected element up and +1 moves it down. Listening to the table
	 * model refreshes the enabled state when rows are inserted or removed, not only when the
	 * selection changes.
	 */
	protected class MoveElementAction extends AbstractSelectedElementAction implements TableModelListener {
		private static final long serialVersionUID = 1L;
		private int delta = 1;

		public MoveElementAction(String name, int delta) {
			super(name);
			this.delta = delta;
			ResourceUtil.initAction(this, name);
			getTable().getModel().addTableModelListener(this);
		}

		protected void actionPerformed(int row, T selectedObject) {
			stopEditing();
			// The target is computed from the current selection and bounded by the size of the
			// underlying list; moving row 0 up gives -1, so nothing happens.
			int newRow = getTable().getSelectedRow() + delta;
			if (newRow >= 0 && newRow < getSelectionObject().getSize()) {

				if (getTable().getCellEditor() != null)
					getTable().getCellEditor().stopCellEditing();
				doMove(selectedObject, newRow);
				// Reselects the moved element at its new position, so that repeated clicks keep
				// moving the same element.
				getTable().getSelectionModel().setSelectionInterval(newRow, newRow);
			}
		}

		protected boolean isActionEnabled(int row, T selectedObject) {
			// For example, moving down on the last of 4 rows gives 3 + 1 = 4, which is not below
			// 4, so the action is disabled.
			int newRow = row + delta;
			if (selectedObject != null && newRow >= 0 && newRow < getSelectionObject().getSize())
				return true;
			return false;
		}

		public void tableChanged(TableModelEvent e) {
			valueChanged(null);
		}

		protected int getDelta() {
			return this.delta;
		}
	}

	private void stopEditing() {
		// Commits or ends a pending cell edit through stopCellEditing before the list is changed.
		TableCellEditor cellEditor = table.getCellEditor();
		if (cellEditor != null) {
			cellEditor.stopCellEditing();
		}

	}

	/**
	 * The iconed variant additionally receives the icon property, which feeds the icon column set
	 * up by initIcon.
	 */
	protected ObservableListTableModel<T> createIconedObservableListTableModel() {
		return new IconedObservableListTableModel<T>(getName() + ".table", clazzT, getSelectionObject(),
				getIconProperty(), getColumnProperties(), getVariableMap(), getRootFile());
	}

	protected ObservableListTableModel<T> createObservableListTableModel() {
		return new ObservableListTableModel<T>(getName() + ".table", getSelectionObject(), clazzT,
				getColumnProperties(), getVariableMap(), getRootFile());

	}

	/**
	 * Overridable factory; it reads tableModel, so it must be called after the model has been
	 * assigned, as setup does.
	 */
	protected PaceJTable createTable() {
		return new PaceJTable(tableModel);
	}

	@SuppressWarnings("unchecked")
	@Override
	public GuiListSelection<T> getUserObject() {
		// The cast relies on the override of setUserObject, which accepts only GuiListSelection
		// instances.
		return (GuiListSelection<T>) super.getUserObject();
	}

	@Override
	public void setUserObject(GuiSelection<ObservableList<? extends T>> o) {
		// A null argument also fails the instanceof test, so null is rejected with
		// IllegalArgumentException.
		if (!(o instanceof GuiListSelection)) {
			throw new IllegalArgumentException(
					"User object in list class should be and instance of PaceGuiListSelection and not " + o);
		}

		super.setUserObject(o);
	}

	public Class<T> getListClass() {
		return getUserObject().getListClass();
	}

	public Object getParentObject() {
		return getUserObject().getParentObject();
	}

	/**
	 * The order matters. The model is built before the table, initIcon runs after the table
	 * exists, and the toolbar actions come last because their constructors register on the table.
	 */
	public void setup() {
		super.setup();

		if (showTable)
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
		// Single selection matches the actions, which only ever look at getSelectedRow.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		if (addCopyPasteActions) {
			AbstractTransferHandler.getInstance().addActions(table);
		}

		if (iconProperty != null)
			initIcon();

		if (showTable) {
			if (useScrollPane) {
				PaceJScrollPane scrollPane = new PaceJScrollPane(table);

				setTableComponent(scrollPane);
				add(BorderLayout.CENTER, scrollPane);
			} else {
				// Outside a JScrollPane a JTable does not show its header on its own, so the
				// header is placed above the table by hand, and the look-and-feel grid colour
				// gives the panel a matching border.
				JPanel tablePanel = new JPanel(new BorderLayout());

				tablePanel.add(BorderLayout.NORTH, table.getTableHeader());
				tablePanel.add(BorderLayout.CENTER, table);
				tablePanel.setBorder(
						BorderFactory.createLineBorder(UIManager.getLookAndFeelDefaults().getColor("Table.gridColor")));
				setTableComponent(tablePanel);
				add(BorderLayout.CENTER, tablePanel);
			}

			if (showToolbar) {
				JToolBar buttonPanel = new JToolBar(getName() + ".toolbar", JToolBar.VERTICAL);
				ResourceUtil.initComponent(buttonPanel, this);

				buttonPanel.setFloatable(false);
				addActionsToToolbar(buttonPanel);

				add(BorderLayout.EAST, buttonPanel);
			}

		}

		table.installSelectNewRowOnInsert();
		// Double-click or other row-open gestures from the table come back to openRow.
		table.setRowOpener(this);

		// Both decimal setups run last and are overridable hooks for subclasses.
		initBoundBigDecimals();
		initBigDecimals();

	}

	/**
	 * Adds the action that creates a new element to the toolbar
	 * 
	 * @param toolbar
	 *            the JToolBar where the action should be attached to
	 */
	protected void addNewElementActionToToolbar(JToolBar toolbar) {
		// Action keys follow the tab name, as in name + ".new"; in read-only mode the action
		// starts disabled.
		newElementAction = new NewElementAction(getName() + ".new");
		toolbar.add(newElementAction);
		if (readOnly) {
			newElementAction.setEnabled(Boolean.FALSE);
		}
	}

	protected void addDeleteElementActionToToolbar(JToolBar toolbar) {
		deleteElementAction = new DeleteElementAction(getName() + ".delete");
		toolbar.add(deleteElementAction);
		if (readOnly) {
			deleteElementAction.setEnabled(Boolean.FALSE);
		}
	}

	protected void addMoveElementUpActionToToolbar(JToolBar toolbar) {
		moveElementUpAction = new MoveElementAction(getName() + ".up", -1);
		toolbar.add(moveElementUpAction);
		if (readOnly) {
			moveElementUpAction.setEnabled(Boolean.FALSE);
		}
	}

	protected void addMoveElementDownActionToToolbar(JToolBar toolbar) {
		moveElementDownAction = new MoveElementAction(getName() + ".down", 1);
		toolbar.add(moveElementDownAction);
		if (readOnly) {
			moveElementDownAction.setEnabled(Boolean.FALSE);
		}
	}

	/**
	 * Adds the list actions to a toolbar
	 * 
	 * @param toolbar
	 *            the JToolBar where the actions shold be attached to
	 */
	protected void addActionsToToolbar(JToolBar toolbar) {
		addNewElementActionToToolbar(toolbar);
		addDeleteElementActionToToolbar(toolbar);

		if (showMoveButtons) {
			addMoveElementUpActionToToolbar(toolbar);
			addMoveElementDownActionToToolbar(toolbar);
		}

	}

	@Override
	public void openRow(int row) {
		if (row >= 0 && row < getTableModel().getRowCount()) {
			T object = getTableModel().getObjectAt(row);
			if (object != null) {
				// getObjectToOpen lets subclasses open a related object instead of the row element
				// itself.
				Object targetObject = getObjectToOpen(object);
				// Outside the INITIAL situation type, a target whose state is REMOVED is not
				// opened at all.
				if (!SituationType.INITIAL.equals(getSituationType()) && targetObject instanceof SituationStatable
						&& SituationState.REMOVED.equals(((SituationStatable) targetObject).getState())) {
					return;
				}

				AbstractApplication.instance()
						.openObject(new GuiSelection<Object>(targetObject, getVariableMap(), getRootFile()));
			}
		}
	}

	/**
	 * get the properties that are reflected in the table
	 */
	protected abstract Object[] getColumnProperties();

	/**
	 * get the property for the iconname
	 */
	protected abstract Object getIconProperty();

	/**
	 * override this method to create an object and put it in the list object
	 */
	protected abstract void doNew();

	/**
	 * deletes the selected object from the list object
	 * 
	 * @param selectedObject
	 */
	protected abstract void doDelete(T selectedObject);

	/**
	 * is the delete element action enabled
	 * 
	 * @param selectedObject
	 */
	protected boolean isDeleteEnabled(T selectedObject) {
		// Default allows deleting every element; override it to block deletion per element.
		return true;
	}

	/**
	 * moves the given obejct from the list to the new given position.
	 * 
	 * @param selectedObject
	 * @param pos
	 *            the new position
	 */
	protected abstract void doMove(T selectedObject, int pos);

	/**
	 * Requests the focus of a table cell. Other properties are handled by the
	 * superclass.
	 * 
	 * property argument : [&lt;rownumber&gt;].&lt;propertyname&gt;
	 */
	@Override
	public boolean requestFocus(String property) {

		// For "[3].name", the split at the first dot gives "[3" and "name", and stripping
		// everything except digits and minus yields row 3. A property such as "[2].a.b" keeps
		// "a.b" as the column property. Without a dot the method returns false.
		if (property.startsWith("[")) {
			int i = property.indexOf(".");
			if (i < 0) {
				return false;
			}

			String rowPart = property.substring(0, i);
			String propertyPart = property.substring(i + 1);

			try {
				// "[abc].x" strips to an empty string, which throws NumberFormatException and
				// falls through to the superclass; "[-1].x" parses to -1 and returns false.
				final int rowNumber = Integer.parseInt(rowPart.replaceAll("[^-\\d]", ""));
				if (rowNumber < 0) {
					return false;
				}

				table.getSelectionModel().setSelectionInterval(rowNumber, rowNumber);

				int columnIdx = tableModel.getColumnIndexForProperty(propertyPart);
				// A negative model index passes through convertColumnIndexToView unchanged, and
				// doFocusEdit then returns false.
				final int columnNumber = table.convertColumnIndexToView(columnIdx);
				return doFocusEdit(rowNumber, columnNumber);
			} catch (NumberFormatException e) {
			}

			return super.requestFocus(property);
		} else {
			return super.requestFocus(property);
		}

	}

	/**
	 * Requests the start edit of the component.
	 * 
	 * @param row
	 *            index of an object
	 * @param column
	 *            index of the column
	 * @return true when the focus can be executed or false if not
	 */
	public boolean doFocusEdit(final int row, final int column) {

		// Returns true as soon as the edit is scheduled. The row is not range-checked here, and a
		// failed edit on the event thread is only logged.
		if (column < 0) {
			return false;
		}

		// The edit runs later on the event thread, after the selection change made by the caller
		// has been processed.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				table.editCellAt(row, column);
				final Component component = table.getEditorComponent();

				if (component != null) {
					component.requestFocusInWindow();

					// A combo-box editor has its popup opened so the choice list is visible at
					// once.
					if (component instanceof JComboBox<?>) {
						((JComboBox<?>) component).showPopup();
					}
				} else {
					Log.error(this, "Cell of table " + table.getName() + "[" + row + "," + column + "] cannot be edited.");
				}
			}
		});

		return true;

	}

	protected void initBoundBigDecimals() {
		table.initBoundBigDecimalEditorAndRenderer();

	}

	protected void initBigDecimals() {
		table.initBigDecimalEditorAndRenderer();

	}

	/**
	 * Builds two separate combo components over the same list with identical renderer settings.
	 * One becomes the default editor and the other the default renderer for cells of typeClass.
	 * Only the editor gets a deletable selection, and a null value is labelled under typeClass's
	 * simple name plus ".null".
	 */
	protected void setTypeEditor(Class<?> typeClass, ObservableList<?> list, String separator, String[] properties) {
		ObservableListComboBoxTableCellEditorAndRenderer typeEditor = new ObservableListComboBoxTableCellEditorAndRenderer(
				list);
		addDisposable(typeEditor);
		MultiplePropertyListAndTableCellRenderer typeEditorCellRenderer = new MultiplePropertyListAndTableCellRenderer(
				typeClass, properties, separator, typeClass.getSimpleName() + ".null");
		typeEditor.setRenderer(typeEditorCellRenderer);
		ResourceUtil.makeComboBoxSelectionDeletable(typeEditor);
		ObservableListComboBoxTableCellEditorAndRenderer typeRenderer = new ObservableListComboBoxTableCellEditorAndRenderer(
				list);
		addDisposable(typeRenderer);
		MultiplePropertyListAndTableCellRenderer typeRendererCellRenderer = new MultiplePropertyListAndTableCellRenderer(
				typeClass, properties, separator, typeClass.getSimpleName() + ".null");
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

	/**
	 * The layout flags are read only in setup, so their setters must be called before it.
	 */
	public final void setShowToolbar(boolean showToolbar) {
		this.showToolbar = showToolbar;
	}

	protected final boolean isShowMoveButtons() {
		return showMoveButtons;
	}

	protected final void setShowMoveButtons(boolean showMoveButtons) {
		this.showMoveButtons = showMoveButtons;
	}

	protected final boolean isUseScrollPane() {
		return useScrollPane;
	}

	public final void setUseScrollPane(boolean useScrollPane) {
		this.useScrollPane = useScrollPane;
	}

	public boolean isShowTable() {
		return showTable;
	}

	public void setShowTable(boolean showTable) {
		this.showTable = showTable;
	}

	protected Object getObjectToOpen(T clickedObject) {
		return clickedObject;
	}

	/**
	 * Unlike getSelectedObject and getObjectAt, this does no bounds check and passes the row
	 * straight to the model.
	 */
	public T getElementAtRow(int row) {
		return getTableModel().getObjectAt(row);
	}

	@Override
	public PaceConfig getGuiState(PaceConfig _newConfig) {
		PaceConfig newConfig = super.getGuiState(_newConfig);
		// The table layout is stored under the "table" key, which setGuiState reads back.
		newConfig.put("table", AbstractConfigManager.getTableConfig(table));
		return newConfig;
	}

	@Override
	public void setGuiState(PaceConfig config) {
		super.setGuiState(config);
		PaceConfig tableConfig = config.getConfig("table");
		// Without a stored table layout, the preferred column widths, if any, are applied instead.
		if (tableConfig != null) {
			AbstractConfigManager.setTableConfig(table, tableConfig);
		} else {
			setDefaultGuiState();
		}
	}

	/**
	 * applies the preferred column widths once the table gets its size
	 */
	private void setDefaultGuiState() {
		/**
		 * register this tab for the preffered columnwidths
		 */
		if (preferredColumnWidth != null) {
			// The widths cannot be applied yet because the table width is still 0 before layout,
			// so they wait for the first resize.
			getTable().addComponentListener(this);
		}
	}

	/**
	 * Must be called after setup because it reads the column model. With 4 columns and a
	 * non-resizable first column, widths (100, 200, 100) become [ICON_COLUMN_WIDTH, 100, 200,
	 * 100]; 4 widths are kept as given, and any other count throws IndexOutOfBoundsException.
	 */
	public void setPreferredColumnWidths(int... widths) {
		if (widths.length == getTable().getColumnModel().getColumnCount() - 1
				&& !getTable().getColumnModel().getColumn(0).getResizable()) {
			preferredColumnWidth = new int[getTable().getColumnModel().getColumnCount()];
			preferredColumnWidth[0] = PaceJTable.ICON_COLUMN_WIDTH;
			for (int i = 0; i < widths.length; i++) {
				preferredColumnWidth[i + 1] = widths[i];
			}
		} else if (widths.length == getTable().getColumnModel().getColumnCount()) {
			preferredColumnWidth = widths;
		} else {
			throw new IndexOutOfBoundsException("the number of preferredWidths differs from the number of columns.");
		}
	}

	// -------------- Event Listeners

	/**
	 * @param e
	 * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
	 */
	public void componentResized(ComponentEvent e) {
		// Deferred to a later event so the sizes are applied once the current resize has been
		// handled.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setDefaultColumnSize();

			}
		});

	}

	/**
	 * @param e
	 * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.
	 *      ComponentEvent)
	 */
	public void componentMoved(ComponentEvent e) {
	}

	/**
	 * @param e
	 * @see java.awt.event.ComponentListener#componentShown(java.awt.event.
	 *      ComponentEvent)
	 */
	public void componentShown(ComponentEvent e) {
	}

	/**
	 * @param e
	 * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.
	 *      ComponentEvent)
	 */
	public void componentHidden(ComponentEvent e) {
	}

	private void setDefaultColumnSize() {
		// While the width is still 0 the method returns early and keeps the listener, so the next
		// resize tries again.
		if (getTable().getWidth() == 0) // table not visible
			return;
		if (preferredColumnWidth != null && getTable().getColumnModel().getColumnCount() == preferredColumnWidth.length) {
			// Non-resizable columns keep their width and are subtracted from the space to share.
			// For example, a table 600 wide with a fixed 20-wide icon column and widths [20, 100,
			// 200, 100] gives sum 400, space 580 and factor 1.45, so the columns get 145, 290 and
			// 145.
			double sum = 0;
			double width = getTable().getWidth();
			for (int i = 0; i < preferredColumnWidth.length; i++) {
				if (getTable().getColumnModel().getColumn(i).getResizable()) {
					sum += preferredColumnWidth[i];
				} else {
					width -= getTable().getColumnModel().getColumn(i).getWidth();
				}
			}
			// A sum that rounds to zero would make the factor meaningless, so no widths are
			// changed in that case.
			if (Math.round(sum) > 0) {
				double factor = width / sum;

				for (int i = 0; i < preferredColumnWidth.length; i++) {
					if (getTable().getColumnModel().getColumn(i).getResizable()) {
						double preferredWidth = preferredColumnWidth[i];

						getTable().getColumnModel().getColumn(i).setPreferredWidth((int) Math.round(preferredWidth * factor));
					}
				}
			}
		}
		// Removing the listener after one application stops later user resizes from resetting the
		// column widths.
		getTable().removeComponentListener(this);
	}

	@Override
	public void cleanupAndDisconnect() {
		super.cleanupAndDisconnect();
		// Removes the resize listener in case the table never reached a non-zero width.
		getTable().removeComponentListener(this);
	}

	/**
	 * @return the table
	 */
	public PaceJTable getTable() {
		return table;
	}

	/**
	 * @param table
	 *            the table to set
	 */
	protected void setTable(PaceJTable table) {
		this.table = table;
	}

	/**
	 * @return the tableModel
	 */
	protected ObservableListTableModel<T> getTableModel() {
		return tableModel;
	}

	/**
	 * @param tableModel
	 *            the tableModel to set
	 */
	protected void setTableModel(ObservableListTableModel<T> tableModel) {
		this.tableModel = tableModel;
	}

	public T getObjectAt(int xpos, int ypos) {

		// Coordinates are in the table's own pixel space; a point outside the rows yields null.
		int row = table.rowAtPoint(new Point(xpos, ypos));
		if (row >= 0 && row < getTableModel().getRowCount()) {
			return getTableModel().getObjectAt(row);
		} else {
			return null;
		}
	}

	public T getSelectedObject() {
		int row = table.getSelectedRow();
		if (row >= 0 && row < getTableModel().getRowCount()) {
			return getTableModel().getObjectAt(row);
		} else {
			return null;
		}
	}

	public void setSelectedObject(T selectedObject) {
		// Null clears the selection; otherwise the element's model index is selected and the table
		// takes focus.
		if (selectedObject == null) {
			table.clearSelection();
		} else {
			int row = getTableModel().indexOf(selectedObject);
			table.getSelectionModel().setSelectionInterval(row, row);
			table.requestFocus();
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly() {
		// Shorthand for setEditable(false).
		setEditable(false);
	}

	public void setEditable(boolean editable) {
		// readOnly is set first because the resetEnabled calls below read it. Making the tab
		// editable restores each column's own editability through resetColumnEditable rather than
		// forcing every column editable. The new-element action follows the flag directly, while
		// the selection actions recompute from the current row. The table model must already
		// exist, so this only works after setup.
		readOnly = !editable;

		if (editable) {
			for (int col = 0; col < tableModel.getColumnCount(); col++) {
				tableModel.resetColumnEditable(col);
			}
		} else {
			for (int col = 0; col < tableModel.getColumnCount(); col++) {
				tableModel.setColumnEditable(col, editable);
			}
		}

		if (getNewElementAction() != null) {
			getNewElementAction().setEnabled(editable);
		}
		if (getDeleteElementAction() != null) {
			getDeleteElementAction().resetEnabled();
		}
		if (getMoveElementUpAction() != null) {
			getMoveElementUpAction().resetEnabled();
		}
		if (getMoveElementDownAction() != null) {
			getMoveElementDownAction().resetEnabled();
		}
	}

	protected AbstractAction getNewElementAction() {
		return newElementAction;
	}

	protected void setNewElementAction(AbstractAction newElementAction) {
		this.newElementAction = newElementAction;
	}

	protected AbstractSelectedElementAction getDeleteElementAction() {
		return deleteElementAction;
	}

	protected void setDeleteElementAction(AbstractSelectedElementAction deleteElementAction) {
		this.deleteElementAction = deleteElementAction;
	}

	protected AbstractSelectedElementAction getMoveElementUpAction() {
		return moveElementUpAction;
	}

	protected void setMoveElementUpAction(AbstractSelectedElementAction moveElementUpAction) {
		this.moveElementUpAction = moveElementUpAction;
	}

	protected AbstractSelectedElementAction getMoveElementDownAction() {
		return moveElementDownAction;
	}

	protected void setMoveElementDownAction(AbstractSelectedElementAction moveElementDownAction) {
		this.moveElementDownAction = moveElementDownAction;
	}

	protected JComponent getTableComponent() {
		return tableComponent;
	}

	protected void setTableComponent(JComponent tableComponent) {
		this.tableComponent = tableComponent;
	}

	/**
	 * Read only in setup, so it has to be set before setup runs.
	 */
	protected void setAddCopyPasteActions(boolean addCopyPasteActions) {
		this.addCopyPasteActions = addCopyPasteActions;
	}
}
