package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractConfigManager;
import com.jalveria.mrw.pace.gui.AbstractTransferHandler;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.GuiSituationListSelection;
import com.jalveria.mrw.pace.gui.model.ListTab;
import com.jalveria.mrw.pace.gui.util.ImprovedJTable;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jalveria.mrw.pace.gui.util.PaceJScrollPane;
import com.jalveria.mrw.pace.gui.util.PaceJTable;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.renderers.EnumStateActionEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.LabelTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.MultiplePropertyListAndTableCellRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.ObservableListComboBoxTableCellEditorAndRenderer;
import com.jalveria.mrw.pace.gui.util.renderers.SituationStateComponentAlterer;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.ConcatinatedObservableList;
import com.jalveria.mrw.pace.util.Filter;
import com.jalveria.mrw.pace.util.FilteredObservableList;
import com.jalveria.mrw.pace.util.FilteredOnNestedPropertyObservableList;
import com.jalveria.mrw.pace.util.NestedObservableList;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

import org.apache.commons.lang.StringUtils;

/**
 * Generic list tab for situation lists.
 */
public abstract class AbstractObservableSituationListTab<T extends AbstractPaceObject, P extends AbstractPaceObject>
		extends DefaultTab<ObservableSituationListProperty<T, P>> implements ImprovedJTable.RowOpener, ListTab<T> {
	public static final class DeletedRowsFilter<T> implements Filter<T> {
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isVisible(T child) {
			// Keeps only elements whose state is REMOVED; elements without a situation state are
			// never shown.
			if (child instanceof SituationStatable) {
				return SituationState.REMOVED.equals(((SituationStatable) child).getState());
			} else {
				return false;
			}
		}
	}

	public static class SituationStateValueAndEditabilityAssistor<T>
			implements ObservableListTableModel.ValueAndEditableAssistor<T> {
		private final int stateColumn;
		private final Object[] columnProperties;
		private final boolean isInitialSituation;

		/**
		 * Constructor.
		 */
		public SituationStateValueAndEditabilityAssistor(final int stateColumn, final Class<T> elementClass,
				final Object[] columnProperties, final VariableMapFactory.VariableMap variableMap) {
			this.stateColumn = stateColumn;
			isInitialSituation = SituationType.INITIAL.equals(VariableMapUtils.getSituationType(variableMap));
			// Properties are resolved against the initial situation's variable map, so removed
			// rows can show their initial values rather than the variable-based ones.
			this.columnProperties = ObservableListTableModel.resolveVariables(columnProperties, elementClass,
					VariableMapUtils.getVariableMap(SituationType.INITIAL, VariableMapUtils.getSpecType(variableMap)),
					true);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isEditable(final int columnIdx, final T object, final boolean suggestedEditability) {
			// In a non-initial situation editability follows the row state. CHANGED rows keep the
			// suggested editability in every column, ADDED rows in every column except the state
			// column, and UNCHANGED rows only in the state column. Any other state, such as
			// REMOVED, is read-only.
			if (!isInitialSituation && (object instanceof SituationStatable)) {
				// Removed state resets the editability state.
				final SituationState situationState = ((SituationStatable) object).getState();
				if (situationState == SituationState.CHANGED) {
					return suggestedEditability;
				} else if (columnIdx != stateColumn && situationState == SituationState.ADDED) {
					return suggestedEditability;
				} else if (columnIdx == stateColumn && situationState == SituationState.UNCHANGED) {
					return suggestedEditability;
				} else {
					return false;
				}
			} else {
				return suggestedEditability;
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@SuppressWarnings("unchecked")
		@Override
		public Object getValue(final int columnIdx, final T object, final Object suggestedValue) {
			// Only removed rows outside the initial situation bypass the suggested value.
			if (isRemovedObject(object)) {
				// Get the initial value, irrespective of the value determined
				// by a variable.
				return ObservableListTableModel.getObjectPropertyValue(object, columnProperties[columnIdx]);
			} else {
				return suggestedValue;
			}
		}

		protected boolean isRemovedObject(final T object) {
			return (!isInitialSituation && (object instanceof SituationStatable)
					&& SituationState.REMOVED.equals(((SituationStatable) object).getState()));
		}
	}

	public static class SituationTypeEditableListener implements PropertyChangeListener {
		private AbstractObservableSituationListTab<?, ?> tab;
		private SituationType currentSituationType;

		/**
		 * Constructor.
		 */
		public SituationTypeEditableListener(final AbstractObservableSituationListTab<?, ?> tab) {
			// currentSituationType and tab must be set before the initial propertyChange call,
			// which sets the tab's editability right away.
			currentSituationType = tab.getSituationType();
			this.tab = tab;
			propertyChange(null);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// Tab should be editable when situation type of current tab
			// equals actual situation type for current situation.
			if (currentSituationType.equals(tab.getSelectionObject().getSituation(currentSituationType)
					.getSituationType())) {
				// The event is ignored, so the null event from the constructor works as well.
				tab.setEditable(true);
			} else {
				tab.setEditable(false);
			}
		}
	}

	/** Property name of the situation state column. */
	private static final String STATE_PROPERTY_NAME = "state";
	/** For serialisation. */
	private static final long serialVersionUID = 1L;
	/** Class for objects of type T. */
	protected final Class<T> clazzT;
	/** Gui table. */
	private PaceJTable table;
	/** Table model. */
	private ObservableListTableModel<T> tableModel;
	/** Should a toolbar be shown? */
	private boolean showToolbar = true;
	/** Should move buttons be shown on the toolbar? */
	private boolean showMoveButtons = true;
	/** Should the table be included in a scroll pane? */
	private boolean useScrollPane = true;
	/** Should the table be shown in the panel? */
	private boolean showTable = true;
	/** Action for adding a new element. */
	private AbstractAction newElementAction;
	/** Action for deleting the selected objects. */
	private AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction deleteElementAction;
	private AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction restoreDeletedElementAction;
	/** Action for moving the selected elements up. */
	private AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction moveElementUpAction;
	/** Action for moving the selected elements down. */
	private AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction moveElementDownAction;
	/**
	 * Rows of the shown situation; the leading part of fullList.
	 */
	private ObservableList<? extends T> currentStateList;
	/**
	 * Null unless the tab shows the current state of situation SECOND.
	 */
	private ObservableList<? extends T> initialDeletedList;
	/**
	 * Backing list of the table; row indices used by the table and the actions refer to it.
	 */
	private ObservableList<? extends T> fullList;
	/**
	 * False only for the current state of situation SECOND.
	 */
	private boolean isInitialSituation;
	private boolean readOnly;
	private JComponent tableComponent;
	private Object[] columnProperties;
	/**
	 * Model index of the state column, or -1 if there is none; set by getAllColumnProperties.
	 */
	protected int stateColumn;
	private NestedProperty situationTypeProperty;
	private SituationTypeEditableListener situationTypeEditableListener;
	private JToolBar toolbar;

	/**
	 * Return array of column property strings.
	 * 
	 * @return array of column property strings.
	 */
	protected abstract Object[] getColumnProperties();

	/**
	 * Return property for the icon.
	 */
	protected abstract Object getIconProperty();

	/**
	 * Create a new element.
	 */
	protected abstract void doNew();

	/**
	 * Delete the selected element.
	 */
	protected abstract void doDelete(T object);

	/**
	 * Constructor.
	 */
	public AbstractObservableSituationListTab(final Class<T> clazz) {
		// Example: a class named Foo gives the name "tab.list.foo" and the form prefix
		// "tab.list.foo.".
		super("tab.list." + clazz.getSimpleName().toLowerCase());
		clazzT = clazz;
		setTitle(ResourceUtil.getLabel(getName()));
		formPrefix = getName() + ".";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setup() {
		super.setup();

		// Create observable list of current model elements.
		currentStateList = createCurrentStateList();
		// Only the current state of situation SECOND shows initial elements marked removed.
		// fullList then holds the current rows first, followed by the removed initial rows, so any
		// row index at or above currentStateList.size() is such an initial deleted element.
		if (getSituationType().equals(SituationType.SECOND) && getSpecType().equals(SpecType.CURRENT_STATE)) {
			// In case of current state situation from situation second: add
			// initial deleted elements to full list.
			isInitialSituation = false;
			final NestedProperty initialStateNestedProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(
					getSelectionObject(), "situation(INITIAL).value");
			final NestedObservableList<T> initialStateList = new NestedObservableList<T>(initialStateNestedProperty);
			final FilteredObservableList<T> deletedList = new FilteredOnNestedPropertyObservableList<T>(initialStateList,
					new DeletedRowsFilter<T>(), STATE_PROPERTY_NAME);
			initialDeletedList = deletedList;
			final ConcatinatedObservableList<T> concatinatedList = new ConcatinatedObservableList<T>(
					new List[] { currentStateList, initialDeletedList });
			fullList = concatinatedList;

			addDisposable(concatinatedList);
			addDisposable(initialStateList);
			addDisposable(deletedList);
		} else {
			isInitialSituation = true;
			fullList = currentStateList;
		}

		// Without the table, no layout, table component or toolbar is added, so the toolbar
		// actions stay null.
		if (showTable) {
			setLayout(new BorderLayout());
		}

		tableModel = createObservableListTableModel();
		addDisposable(tableModel);
		table = createTable();
		table.setName(getName() + ".table");
		ResourceUtil.initComponent(table, this);
		// Single selection keeps every action bound to exactly one row.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Add transfer handler methods.
		AbstractTransferHandler.getInstance().addActions(table);

		// Add an icon in an additional column before the first one.
		if (getIconProperty() != null) {
			initIconRenderer();
		}

		// Relies on createObservableListTableModel having already called getAllColumnProperties,
		// which sets stateColumn.
		if (stateColumn >= 0) {
			initSituationStateRenderer();
		}

		if (showTable) {
			if (useScrollPane) {
				// Add table in a scroll pane.
				final PaceJScrollPane scrollPane = new PaceJScrollPane(table);
				setTableComponent(scrollPane);
				add(BorderLayout.CENTER, scrollPane);
			} else {
				// Panel including header.
				final JPanel tablePanel = new JPanel(new BorderLayout());
				tablePanel.add(BorderLayout.NORTH, table.getTableHeader());
				tablePanel.add(BorderLayout.CENTER, table);
				tablePanel.setBorder(BorderFactory.createLineBorder(UIManager.getLookAndFeelDefaults().getColor(
						"Table.gridColor")));
				setTableComponent(tablePanel);
				add(BorderLayout.CENTER, tablePanel);
			}

			// Add actions to the toolbar.
			if (showToolbar) {
				toolbar = new JToolBar(getName() + ".toolbar", SwingConstants.VERTICAL);
				ResourceUtil.initComponent(toolbar, this);
				toolbar.setFloatable(false);
				addActionsToToolbar(toolbar);
				add(BorderLayout.EAST, toolbar);
			}
		}

		// Select the newly inserted row.
		table.installSelectNewRowOnInsert();
		// Handle mouse opens.
		table.setRowOpener(this);

		// Editor and renderer for bound BigDecimal properties.
		initBoundBigDecimals();
		// Editor and renderer for BigDecimal properties.
		initBigDecimals();

		// Only in the non-initial current-state view do removed rows get initial values and locked
		// cells.
		if (!isInitialSituation) {
			if (getSpecType().equals(SpecType.CURRENT_STATE)) {
				table.addAlterer(new SituationStateComponentAlterer());
				// Editability and value depends on situation state. If removed,
				// the cell cannot be edited and a property from initial status
				// is shown.
				getTableModel().setValueAndEditableAssistor(
						new SituationStateValueAndEditabilityAssistor<T>(stateColumn, clazzT, getAllColumnProperties(),
								getVariableMap()));
			}
		}

		// Get notified of a change of situation type.
		situationTypeProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(getSelectionObject(),
				"situation(" + getSituationTypeString() + ").situationType");
		// Created after the toolbar actions so that the setEditable call it makes reaches them.
		// This replaces any readOnly value set earlier.
		situationTypeEditableListener = new SituationTypeEditableListener(this);
		situationTypeProperty.addPropertyChangeListener(situationTypeEditableListener);
	}

	/**
	 * Create an observable list for the current state of a situation.
	 * 
	 * @return observable list for the current state of a situation.
	 */
	protected ObservableList<T> createCurrentStateList() {
		// Currently got model objects
		final NestedProperty currentStateNestedProperty = FactoryUtil.getNestedPropertyFactory()
				.getNestedProperty(getSelectionObject(), "situation(" + getSituationTypeString() + ").value");
		final NestedObservableList<T> nestedObservableList = new NestedObservableList<T>(currentStateNestedProperty);
		addDisposable(nestedObservableList);
		return nestedObservableList;
	}

	@Override
	public void cleanupAndDisconnect() {
		// Stop listening to situation type.
		situationTypeProperty.removePropertyChangeListener(situationTypeEditableListener);
		super.cleanupAndDisconnect();
	}

	/**
	 * Add an icon on an additional column before the first one.
	 */
	// CHECKSTYLE:OFF
	protected void initIconRenderer() {
		final LabelTableCellRenderer iconRenderer = new LabelTableCellRenderer(getName() + ".rowIcon", true);
		// Column 0 holds the icon property, which getAllColumnProperties inserts first.
		final TableColumn column = table.getColumnModel().getColumn(0);
		// Add rendering.
		column.setCellRenderer(iconRenderer);
		table.initEmptyFirstColumnHeader(PaceJTable.ICON_COLUMN_WIDTH);
	}

	/**
	 * Initialize the renderer for the situation status.
	 */
	protected void initSituationStateRenderer() {
		// Renderer and editor are separate instances of the same class.
		getTable().setDefaultRenderer(
				SituationState.class,
				new EnumStateActionEditorAndRenderer<SituationState>("situationStateActionEditorAndRenderer",
						EnumStateActionEditorAndRenderer.SITUATIONSTATE_VALUE_TRANSLATION));
		getTable().setDefaultEditor(
				SituationState.class,
				new EnumStateActionEditorAndRenderer<SituationState>("situationStateActionEditorAndRenderer",
						EnumStateActionEditorAndRenderer.SITUATIONSTATE_VALUE_TRANSLATION));
	}

	// CHECKSTYLE:ON

	private void stopEditing() {
		// No editor means no cell is being edited.
		final TableCellEditor editor = table.getCellEditor();
		if (editor != null) {
			editor.stopCellEditing();
		}
	}

	/**
	 * Get all all column property strings for the column array (including individual columns).
	 * 
	 * @return all column property strings (including individual columns).
	 */
	protected Object[] getAllColumnProperties() {
		// Computed once and cached. As a side effect this sets stateColumn, so stateColumn is only
		// valid after the first call, which setup makes through the table model.
		if (columnProperties == null) {
			final List<Object> columnPropertiesList = new LinkedList<Object>(Arrays.asList(getColumnProperties()));
			if (getIconProperty() != null) {
				columnPropertiesList.add(0, getIconProperty());
			}

			// The state column is added only for non-initial situations with the current-state
			// spec type. Its position counts the icon column, which is already at index 0.
			// Example: columns {a, b} with an icon give [icon, a, b]; the default index
			// Integer.MAX_VALUE appends, giving [icon, a, b, state] and stateColumn 3, while index
			// 1 gives [icon, state, a, b] and stateColumn 1.
			if (!SituationType.INITIAL.equals(getSituationType()) && getSpecType().equals(SpecType.CURRENT_STATE)) {
				final int stateIndex = getStateActionColumn();
				if (stateIndex >= columnPropertiesList.size()) {
					columnPropertiesList.add(STATE_PROPERTY_NAME);
					stateColumn = columnPropertiesList.size() - 1;
				} else if (stateIndex >= 0) {
					columnPropertiesList.add(stateIndex, STATE_PROPERTY_NAME);
					stateColumn = stateIndex;
				} else {
					// Negative: no state column.
					stateColumn = -1;
				}
			} else {
				stateColumn = -1;
			}
			columnProperties = columnPropertiesList.toArray(new Object[columnPropertiesList.size()]);
		}
		return columnProperties;
	}

	/**
	 * Get a table model based on an observable list.
	 * 
	 * @return a table model based on an observable list.
	 */
	protected ObservableListTableModel<T> createObservableListTableModel() {
		return new ObservableListTableModel<T>(getName() + ".table", fullList, clazzT, getAllColumnProperties(),
				getVariableMap(), getRootFile());
	}

	/**
	 * Return an new table based on the table model.
	 * 
	 * @return a new table based on the table model.
	 */
	protected PaceJTable createTable() {
		return new PaceJTable(tableModel);
	}

	/**
	 * Return the user object. Should be a PaceListProperty.
	 * 
	 * @return the user object cast to a PaceListProperty.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public GuiSituationListSelection<T, P> getUserObject() {
		return (GuiSituationListSelection<T, P>) super.getUserObject();
	}

	/**
	 * Set the user object. Should be a PaceListProperty.
	 * 
	 * @param o
	 *            the user object. Should be of type {@link com.jalveria.mrw.pace.gui.model.GuiSituationListSelection}.
	 * @throws IllegalArgumentException
	 *             if the user object is not an instance of PaceGuiListSelection.
	 */
	@Override
	public void setUserObject(final GuiSelection<ObservableSituationListProperty<T, P>> o) {
		// Also rejects null, since instanceof is false for it.
		if (!(o instanceof GuiSituationListSelection)) {
			throw new IllegalArgumentException(
					"User object in list class should be and instance of PaceGuiListSelection and not " + o);
		}
		super.setUserObject(o);
	}

	/**
	 * Return the class of the list elements.
	 */
	public Class<T> getListClass() {
		return clazzT;
	}

	/**
	 * Get the parent object of the list.
	 */
	public Object getParentObject() {
		return getSelectionObject().getParent();
	}

	/**
	 * Adds actions to the toolbar.
	 */
	protected void addActionsToToolbar(final JToolBar toolbar) {
		addNewElementActionToToolbar(toolbar);
		addDeleteElementActionToToolbar(toolbar);
		// initialDeletedList is only set for the current state of situation SECOND, so only then
		// can deleted elements be restored.
		if (initialDeletedList != null) {
			addRestoreDeletedElementActionToToolbar(toolbar);
		}
		if (showMoveButtons) {
			addMoveElementUpActionToToolbar(toolbar);
			addMoveElementDownActionToToolbar(toolbar);
		}
	}
	/**
	 * Add new action to the toolbar.
	 */
	protected void addNewElementActionToToolbar(final JToolBar toolbar) {
		newElementAction = new NewElementAction(getName() + ".new");
		toolbar.add(newElementAction);
		if (readOnly) {
			newElementAction.setEnabled(Boolean.FALSE);
		}
	}

	/**
	 * Add delete action to the toolbar.
	 */
	protected void addDeleteElementActionToToolbar(final JToolBar toolbar) {
		deleteElementAction = new DeleteElementAction(getName() + ".delete");
		toolbar.add(deleteElementAction);
		if (readOnly) {
			deleteElementAction.setEnabled(Boolean.FALSE);
		}
	}

	/**
	 * Add restore deleted action to the toolbar.
	 */
	protected void addRestoreDeletedElementActionToToolbar(final JToolBar toolbar) {
		restoreDeletedElementAction = new RestoreDeletedElementAction(getName() + ".restoreDeleted");
		toolbar.add(restoreDeletedElementAction);
		if (readOnly) {
			restoreDeletedElementAction.setEnabled(Boolean.FALSE);
		}
	}

	/**
	 * Add move up action to the toolbar.
	 */
	protected void addMoveElementUpActionToToolbar(final JToolBar toolbar) {
		moveElementUpAction = new MoveElementAction(getName() + ".up", -1);
		toolbar.add(moveElementUpAction);
		if (readOnly) {
			moveElementUpAction.setEnabled(Boolean.FALSE);
		}
	}

	/**
	 * Add move down action to the toolbar.
	 */
	protected void addMoveElementDownActionToToolbar(final JToolBar toolbar) {
		moveElementDownAction = new MoveElementAction(getName() + ".down", 1);
		toolbar.add(moveElementDownAction);
		if (readOnly) {
			moveElementDownAction.setEnabled(Boolean.FALSE);
		}
	}

	/**
	 * Open the object in the given row.
	 */
	public void openRow(final int selectedRow) {
		if (selectedRow >= 0 && selectedRow < fullList.getSize()) {
			final T object = fullList.get(selectedRow);
			if (object != null) {
				final Object targetObject = getObjectToOpen(object);
				final VariableMapFactory.VariableMap variableMap;
				// Rows in the initial deleted tail belong to the initial situation, so they open
				// with its variable map.
				if (selectedRow >= currentStateList.size()) {
					// Row is initial deleted element. Use initial variable map.
					variableMap = VariableMapUtils.getVariableMap(SituationType.INITIAL, getSpecType());
				} else {
					variableMap = getVariableMap();
				}
				// Do not handle initial situation and removed elements.
				if (SituationType.INITIAL.equals(getSituationType())
						|| !(targetObject instanceof SituationStatable)
						|| !SituationState.REMOVED.equals(((SituationStatable) targetObject).getState())) {
					AbstractApplication.instance().openObject(
							new GuiSelection<Object>(targetObject, variableMap, getRootFile()));
				}
			}
		}
	}

	/**
	 * Return column number that is the predecessor for the state action column.
	 * 
	 * @return column number that is the predecessor for the state action column.
	 */
	protected int getStateActionColumn() {
		// Integer.MAX_VALUE places the state column last and a negative value means no state
		// column. Other values are positions in the list that already includes the icon column.
		return Integer.MAX_VALUE;
	}

	/**
	 * Should the object be deletable (irrespective of the value of the selected state action and the situation type)?
	 * Default: yes.
	 * 
	 * @param object2Delete
	 *            the object to delete.
	 * @return boolean indicating whether delete should occur.
	 */
	protected boolean isDeleteEnabled(final T object2Delete) {
		return true;
	}

	/**
	 * Move the object to a new position in the current situation.
	 */
	protected void doMove(final T object2Move, final int newIndex) {
		getSelectionObject().move(getSituationType(), object2Move, newIndex);
	}

	/**
	 * Restore a deleted element.
	 */
	protected void doRestoreDeleted(final T object2Restore) {
		getSelectionObject().add(getSituationType(), object2Restore);
	}

	/**
	 * Try to request focus for the given property.
	 */
	@Override
	public boolean requestFocus(final String property) {
		// Accepts "situation(<type>).value[<n>].<column>" or "[<n>].<column>". Example: "[3].name"
		// gives rowIdent "[3]", row 3 and column property "name".
		if (property.startsWith("situation(" + getSituationTypeString() + ").value[") || property.startsWith("[")) {
			final int valueIndex = property.indexOf("[");
			final int index = property.indexOf(".", valueIndex);
			// Without a dot after the row there is no column property to focus.
			if (index < 0) {
				return false;
			}
			final String rowIdent = property.substring(valueIndex, index);
			final String columnProperty = property.substring(index + 1);

			try {
				// Strips everything but digits and minus signs. A row with no digits, such as
				// "[x]", throws and falls through to the superclass.
				final int rowNumber = Integer.parseInt(rowIdent.replaceAll("[^-\\d]", ""));
				if (rowNumber < 0) {
					return false;
				}

				final int columnIdx = tableModel.getColumnIndexForProperty(columnProperty);
				// A negative view column makes doFocusEdit select the row only.
				final int columnNumber = table.convertColumnIndexToView(columnIdx);
				return doFocusEdit(rowNumber, columnNumber);
			} catch (final NumberFormatException e) {
				// Ignore and let tail call handle this.
			}
		}
		// A blank property is reported as handled.
		if (StringUtils.isBlank(property)) {
			// Nothing left to be done.
			return true;
		}
		// Cannot determine if the property focus was set in the tail, so assume it is not.
		return super.requestFocus(property);
	}

	/**
	 * Set the cell into edit mode and try to request focus for the given property.
	 */
	public boolean doFocusEdit(final int rowNumber, final int columnNumber) {
		// A negative column means there is no cell to edit, so only the row is selected.
		if (columnNumber < 0) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					table.getSelectionModel().setSelectionInterval(rowNumber, rowNumber);
				}
			});
			return true;
		}

		// Deferred to the event queue, so the return value only means the request was queued, not
		// that the edit succeeded.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				table.editCellAt(rowNumber, columnNumber);
				final Component component = table.getEditorComponent();
				if (component != null) {
					component.requestFocusInWindow();
					if (component instanceof JComboBox<?>) {
						// Open up the popup.
						((JComboBox<?>) component).showPopup();
					}
				} else {
					Log.error(this, "Cell of table " + table.getName() + "[" + rowNumber + "," + columnNumber
							+ "] cannot be edited.");
				}
			}
		});
		return true;
	}

	// CHECKSTYLE:OFF
	/**
	 * Initialize editor and renderer for bound BigDecimal properties.
	 */
	protected void initBoundBigDecimals() {
		table.initBoundBigDecimalEditorAndRenderer();
	}

	/**
	 * Initialize editor and renderer for BigDecimal properties.
	 */
	protected void initBigDecimals() {
		table.initBigDecimalEditorAndRenderer();
	}

	/**
	 * Define an editor for the given type. The observable list defines the available options.
	 * 
	 * @param typeClass
	 *            the class that should be rendered by the given observable list properties.
	 * @param list
	 *            observable list of the given type that contains all elements to choose from.
	 * @param separator
	 *            string inbetween all elements.
	 * @param properties
	 *            property getters used to display the class.
	 */
	protected void setTypeEditor(final Class<?> typeClass, final ObservableList<?> list, final String separator,
			final String[] properties) {
		final ObservableListComboBoxTableCellEditorAndRenderer typeEditor = new ObservableListComboBoxTableCellEditorAndRenderer(
				list);
		// Both combo components are registered for disposal with the tab.
		addDisposable(typeEditor);
		final MultiplePropertyListAndTableCellRenderer typeEditorCellRenderer = new MultiplePropertyListAndTableCellRenderer(
				typeClass, properties, separator, typeClass.getSimpleName() + ".null");
		typeEditor.setRenderer(typeEditorCellRenderer);
		ResourceUtil.makeComboBoxSelectionDeletable(typeEditor);

		final ObservableListComboBoxTableCellEditorAndRenderer typeRenderer = new ObservableListComboBoxTableCellEditorAndRenderer(
				list);
		addDisposable(typeRenderer);
		final MultiplePropertyListAndTableCellRenderer typeRendererCellRenderer = new MultiplePropertyListAndTableCellRenderer(
				typeClass, properties, separator, typeClass.getSimpleName() + ".null");
		typeRenderer.setRenderer(typeRendererCellRenderer);

		// Override behaviour to use the combobox both as editor and as renderer.
		table.setDefaultEditor(typeClass, typeEditor);
		table.setDefaultRenderer(typeClass, typeRenderer);
	}

	/**
	 * Define an editor for the given type. The observable list defines the available options.
	 * 
	 * @param enumClass
	 *            the enum class that should be rendered.
	 */
	protected <E extends Enum<E>> void setEnumEditor(final Class<E> enumClass) {
		table.initEnumEditorAndRenderer(enumClass);
	}

	protected final boolean isShowToolbar() {
		return showToolbar;
	}

	@Override
	public final void setShowToolbar(final boolean showToolbar) {
		this.showToolbar = showToolbar;
	}

	protected final boolean isShowMoveButtons() {
		return showMoveButtons;
	}

	protected final void setShowMoveButtons(final boolean showMoveButtons) {
		this.showMoveButtons = showMoveButtons;
	}

	protected final boolean isUseScrollPane() {
		return useScrollPane;
	}

	@Override
	public final void setUseScrollPane(final boolean useScrollPane) {
		this.useScrollPane = useScrollPane;
	}

	public boolean isShowTable() {
		return showTable;
	}

	public void setShowTable(final boolean showTable) {
		this.showTable = showTable;
	}

	/**
	 * Return the object to open when the specified row is opened. Default: clicked object itself.
	 * 
	 * @param clickedObject
	 *            object found in the selected row.
	 */
	protected Object getObjectToOpen(final T clickedObject) {
		return clickedObject;
	}

	/**
	 * Return the object at the specified row.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public T getElementAtRow(final int row) {
		return getTableModel().getObjectAt(row);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PaceConfig getGuiState(final PaceConfig config) {
		final PaceConfig newConfig = super.getGuiState(config);

		// Initial situation tables store their layout under "table", others under
		// "table-<situation type>"; setGuiState falls back to "table" when the specific key is
		// missing.
		if (isInitialSituation) {
			newConfig.put("table", AbstractConfigManager.getTableConfig(table));
		} else {
			newConfig.put("table-" + getSituationTypeString(), AbstractConfigManager.getTableConfig(table));
		}
		return newConfig;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setGuiState(final PaceConfig config) {
		super.setGuiState(config);

		PaceConfig tableConfig = null;
		if (!isInitialSituation) {
			tableConfig = config.getConfig("table-" + getSituationTypeString());
		}
		if (tableConfig == null) {
			// Fall back to the generic table config.
			tableConfig = config.getConfig("table");
		}
		if (tableConfig != null) {
			AbstractConfigManager.setTableConfig(table, tableConfig);
		}
	}

	public T getObjectAt(final int x, final int y) {
		// The view row is used directly as an index into fullList.
		final int row = table.rowAtPoint(new Point(x, y));
		if (row >= 0 && row < fullList.size()) {
			return fullList.get(row);
		}
		return null;
	}

	public T getSelectedObject() {
		final int row = table.getSelectedRow();
		if (row >= 0 && row < fullList.size()) {
			return fullList.get(row);
		}
		return null;
	}

	@Override
	public void setSelectedObject(final T object) {
		if (object == null) {
			table.clearSelection();
		} else {
			final int row = fullList.indexOf(object);
			table.getSelectionModel().setSelectionInterval(row, row);
			table.requestFocus();
		}
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	public void setReadOnly() {
		setEditable(false);
	}

	public void setEditable(final boolean editable) {
		this.readOnly = !editable;
		// The new action depends only on editability; the selection-based actions also recompute
		// from the selection.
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

		if (restoreDeletedElementAction != null) {
			restoreDeletedElementAction.resetEnabled();
		}
	}

	/**
	 * Return the gui table.
	 * 
	 * @return the gui table.
	 */
	@Override
	public PaceJTable getTable() {
		return table;
	}

	protected JToolBar getToolBar() {
		return toolbar;
	}

	/**
	 * Set the gui table.
	 * 
	 * @param table
	 *            the gui table.
	 */
	protected void setTable(final PaceJTable table) {
		this.table = table;
	}

	/**
	 * Return the table model.
	 * 
	 * @return the table model.
	 */
	public ObservableListTableModel<T> getTableModel() {
		return tableModel;
	}

	/**
	 * Set the table model.
	 * 
	 * @param tableModel
	 *            the table model.
	 */
	protected void setTableModel(final ObservableListTableModel<T> tableModel) {
		this.tableModel = tableModel;
	}

	protected AbstractAction getNewElementAction() {
		return newElementAction;
	}

	protected void setNewElementAction(final AbstractAction newElementAction) {
		this.newElementAction = newElementAction;
	}

	protected AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction getDeleteElementAction() {
		return deleteElementAction;
	}

	protected void setDeleteElementAction(
			final AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction deleteElementAction) {
		this.deleteElementAction = deleteElementAction;
	}

	protected AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction getMoveElementUpAction() {
		return moveElementUpAction;
	}

	protected void setMoveElementUpAction(
			final AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction moveElementUpAction) {
		this.moveElementUpAction = moveElementUpAction;
	}

	protected AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction getMoveElementDownAction() {
		return moveElementDownAction;
	}

	protected void setMoveElementDownAction(
			final AbstractObservableSituationListTab<T, P>.AbstractSelectedElementAction moveElementDownAction) {
		this.moveElementDownAction = moveElementDownAction;
	}

	protected JComponent getTableComponent() {
		return tableComponent;
	}

	protected void setTableComponent(final JComponent tableComponent) {
		this.tableComponent = tableComponent;
	}

	/**
	 * Action for adding a new element.
	 */
	protected class NewElementAction extends AbstractAction {
		/** For serialisation. */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor.
		 */
		public NewElementAction(final String name) {
			ResourceUtil.initAction(this, name);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void actionPerformed(final ActionEvent event) {
			doNew();
		}
	}

	/**
	 * Abstract action for modifying a selected element. The action is disabled when no element is selected.
	 */
	protected abstract class AbstractSelectedElementAction extends AbstractAction implements ListSelectionListener {
		/** For serialisation. */
		private static final long serialVersionUID = 1L;

		/**
		 * Return true if the action can be performed given the selected row and object.
		 */
		protected abstract boolean isActionEnabled(final int selectedRow, final T selectedObject);

		/**
		 * Perform the action for the selected row and object.
		 */
		protected abstract void actionPerformed(final int selectedRow, final T selectedObject);

		/**
		 * Constructor.
		 */
		public AbstractSelectedElementAction(final String name) {
			ResourceUtil.initAction(this, name);
			// Registers on the table's selection model, so the table must exist before any such
			// action is constructed; setup builds the toolbar after createTable.
			getTable().getSelectionModel().addListSelectionListener(this);
			// Sets the initial enabled state from the current selection.
			valueChanged(null);
		}

		/**
		 * Performs the action for the selected row and object.
		 */
		@Override
		public final void actionPerformed(final ActionEvent event) {
			final int selectedRow = getTable().getSelectedRow();
			// Selections outside fullList do nothing.
			if (selectedRow >= 0 && selectedRow < fullList.size()) {
				final T object = fullList.get(selectedRow);
				actionPerformed(selectedRow, object);
			}
		}

		/**
		 * When the selected element changes (selection model), the action should be enabled (or not, if no row is
		 * selected).
		 */
		@Override
		public final void valueChanged(final ListSelectionEvent event) {
			resetEnabled();
		}

		/**
		 * Reset enabled state.
		 */
		public void resetEnabled() {
			// Read-only disables the action regardless of the selection.
			if (readOnly) {
				setEnabled(false);
			} else {
				if (getTable() != null) {
					final int selectedRow = getTable().getSelectedRow();
					if (selectedRow >= 0 && selectedRow < fullList.size()) {
						final T object = fullList.get(selectedRow);
						setEnabled(isActionEnabled(selectedRow, object));
					} else {
						setEnabled(false);
					}
				} else {
					setEnabled(false);
				}
			}
		}
	}

	/**
	 * Action for deleting a selected element.
	 */
	protected class DeleteElementAction extends AbstractSelectedElementAction {
		/** For serialisation. */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor.
		 */
		public DeleteElementAction(final String name) {
			super(name);
		}

		/**
		 * Perform the delete action by calling the doDelete method.
		 */
		@Override
		protected void actionPerformed(final int selectedRow, final T selectedObject) {
			// Ends any cell edit before the list changes under it.
			stopEditing();
			// Determine probable new selection.
			int newSelectedRow = selectedRow + 1;
			if (newSelectedRow >= fullList.size()) {
				newSelectedRow--;
			}
			if (selectedObject != null) {
				doDelete(selectedObject);
			}

			if (newSelectedRow > 0) {
				newSelectedRow--;
				getTable().getSelectionModel().setSelectionInterval(newSelectedRow, newSelectedRow);
			}
		}

		/**
		 * This action should only be enabled when the selected row lies within the current state list.
		 */
		@Override
		protected boolean isActionEnabled(final int selectedRow, final T selectedObject) {
			// Rows beyond the current state list are initial deleted elements.
			if (selectedRow < currentStateList.size()) {
				return isDeleteEnabled(selectedObject);
			} else {
				// Deleting initial deleted elements has no use.
				return false;
			}
		}
	}

	/**
	 * Action for moving a selected element.
	 */
	protected class MoveElementAction extends AbstractSelectedElementAction implements TableModelListener {
		/** For serialisation. */
		private static final long serialVersionUID = 1L;
		private int delta;

		/**
		 * Constructor.
		 */
		public MoveElementAction(final String name, final int delta) {
			// The super constructor already evaluated the enabled state while delta was still 0.
			// The state matching delta follows on the next selection or table change.
			super(name);
			this.delta = delta;
			ResourceUtil.initAction(this, name);
			// Table changes alter the list size and so the bounds checked by isActionEnabled.
			getTable().getModel().addTableModelListener(this);
		}

		/**
		 * Perform the move action by calling the move method in the abstract list tab.
		 */
		@Override
		protected void actionPerformed(final int selectedRow, final T selectedObject) {
			stopEditing();
			final int newSelectedRow = getTable().getSelectedRow() + delta;
			// Moves stay within the current state rows, so the initial deleted tail is never a
			// target.
			if (newSelectedRow >= 0 && newSelectedRow < currentStateList.size()) {
				// Apply any pending changes (in the cell) before moving.
				if (getTable().getCellEditor() != null) {
					getTable().getCellEditor().stopCellEditing();
				}
				doMove(selectedObject, newSelectedRow);
				getTable().getSelectionModel().setSelectionInterval(newSelectedRow, newSelectedRow);
			}
		}

		/**
		 * This action should only be enabled when the selected row + the delta lies between 0 and the list size.
		 */
		@Override
		protected boolean isActionEnabled(final int selectedRow, final T selectedObject) {
			// Example: with four current rows, moving down from row 3 gives 4 and is disabled, as
			// is moving up from row 0.
			if (selectedRow >= 0 && selectedRow < currentStateList.size()) {
				final int newSelectedRow = selectedRow + delta;
				if (newSelectedRow >= 0 && newSelectedRow < currentStateList.size()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Please recalculate the enable state when the table changes.
		 */
		@Override
		public void tableChanged(final TableModelEvent event) {
			// The event is not used; the enabled state is recomputed from the current selection.
			valueChanged(null);
		}
	}

	/**
	 * Action for restoring a deleted element.
	 */
	protected class RestoreDeletedElementAction extends AbstractSelectedElementAction {
		/** For serialisation. */
		private static final long serialVersionUID = 1L;

		/**
		 * Constructor.
		 */
		public RestoreDeletedElementAction(final String name) {
			super(name);
		}

		/**
		 * Perform the restore action.
		 */
		@Override
		protected void actionPerformed(final int selectedRow, final T selectedObject) {
			stopEditing();
			if (selectedObject != null) {
				doRestoreDeleted(selectedObject);
				int newSelectedRow = currentStateList.indexOf(selectedObject);
				if (newSelectedRow >= fullList.size()) {
					newSelectedRow--;
				}
				if (newSelectedRow > 0) {
					newSelectedRow--;
					getTable().getSelectionModel().setSelectionInterval(newSelectedRow, newSelectedRow);
				}
			}
		}

		/**
		 * This action should only be enabled when the selected row is an initial deleted element.
		 */
		@Override
		protected boolean isActionEnabled(final int selectedRow, final T selectedObject) {
			// Enabled only on the initial deleted tail of fullList, which exists only outside the
			// initial situation.
			if (!isInitialSituation && selectedRow >= currentStateList.size() && selectedRow < fullList.size()) {
				return true;
			} else {
				return false;
			}
		}
	}

	protected ObservableList<? extends T> getFullList() {
		return fullList;
	}
}
// CHECKSTYLE:ON
