/*
 * Shows a tree of errors and validation results for the object currently opened in the GUI.
 * openObject stores the selection, and rebuildObjectList walks it recursively through
 * addErrorObject. The walk builds a map from path prefix to object and a set of validation
 * objects, then hands both to the ErrorTreeModel through setRootObject, together with the file's
 * error filters and the situation and spec restrictions. Observable lists met during the walk get
 * two listeners: one empties the tree when elements are removed, the other rebuilds it after a
 * delay. Double-click or Enter on a node asks the application tabs to focus the referenced
 * property, and setup must run first because it creates jtree and treeModel.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.config.GuiStateComponent;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.gui.errors.AbstractErrorFilter;
import com.jalveria.mrw.pace.gui.errors.CombinedValidationFormulaErrorTreeNode;
import com.jalveria.mrw.pace.gui.errors.ComparisonNodeTreeCellRenderer;
import com.jalveria.mrw.pace.gui.errors.ErrorTreeModel;
import com.jalveria.mrw.pace.gui.errors.FormulaErrorTreeCellRenderer;
import com.jalveria.mrw.pace.gui.errors.FormulaErrorTreeNode;
import com.jalveria.mrw.pace.gui.errors.ObjectPropertyNodeTreeCellRenderer;
import com.jalveria.mrw.pace.gui.errors.ObjectPropertyTreeNode;
import com.jalveria.mrw.pace.gui.errors.ValidationFormulaErrorTreeNode;
import com.jalveria.mrw.pace.gui.errors.ValidationObjectPropertyNodeTreeCellRenderer;
import com.jalveria.mrw.pace.gui.errors.ValidationObjectPropertyTreeNode;
import com.jalveria.mrw.pace.gui.errors.ValidatorFormulaErrorTreeCellRenderer;
import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.GuiSituationListSelection;
import com.jalveria.mrw.pace.gui.model.ObjectWrapper;
import com.jalveria.mrw.pace.gui.tree.ComparisonTreeNode;
import com.jalveria.mrw.pace.gui.tree.LabelTreeCellRenderer;
import com.jalveria.mrw.pace.gui.tree.ObservableListTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceJTree;
import com.jalveria.mrw.pace.gui.tree.PaceTreeCellRenderer;
import com.jalveria.mrw.pace.gui.util.OverlayableJScrollPane;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSituationSpecProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.PropertyNameUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.DelayedListDataChangeHandler;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;
import com.jgoodies.binding.list.ObservableList;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Subclasses supply the error rendering and the error filters, and may override the list-selection
 * hooks to feed objects for list selections.
 */
public abstract class AbstractApplicationErrors extends JPanel implements ApplicationComponent, GuiStateComponent
{
	private static final long serialVersionUID = 1L;

	/**
	 * Coalesces expansion requests so a burst of model events leads to a single expandAll on the
	 * event thread rather than one per event.
	 */
	public class ExpansionListener implements TreeModelListener
	{
		/**
		 * Guarded by synchronizing on the listener itself; true while an expansion is queued but
		 * has not yet run.
		 */
		Boolean called = false;

		public void expandFullTree()
		{
			synchronized (this)
			{
				if (called == false) // Schedule the expansion only once until it has run.
				{
					called = true;
					// Deferring keeps the expansion on the event thread and lets the model finish
					// firing its current batch of events first.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							expandFullTreeSwingSafe();
						}
					});
				}
			}
		}

		private void expandFullTreeSwingSafe()
		{
			synchronized (this)
			{
				// Reset before expanding so that insertions arriving after this point queue a
				// fresh expansion instead of being lost.
				called = false;
				jtree.expandAll(true);
			}
		}

		/**
		 * Changes and removals need no re-expansion; only insertions and structure changes can add
		 * collapsed nodes.
		 */
		@Override
		public void treeNodesChanged(TreeModelEvent e)
		{
		}

		@Override
		public void treeNodesInserted(TreeModelEvent e)
		{
			this.expandFullTree();

		}

		@Override
		public void treeNodesRemoved(TreeModelEvent e)
		{
		}

		@Override
		public void treeStructureChanged(TreeModelEvent e)
		{
			this.expandFullTree();
		}
	}

	/**
	 * Empties the tree as soon as any tracked list loses elements, since the tree was built from
	 * the old contents; the delayed refresh listener rebuilds it afterwards.
	 */
	private class ClearOnRemovedObjectListListener implements ListDataListener
	{
		private List<ObservableList<?>> lists = new ArrayList<>();

		/**
		 * Detaches from every tracked list and forgets them, so repeated rebuilds do not leave
		 * this listener registered several times on the same list.
		 */
		public void clear()
		{
			for (ObservableList<?> list : lists)
			{
				list.removeListDataListener(this);
			}
			lists.clear();
		}

		public void addList(ObservableList<?> list)
		{
			lists.add(list);
			list.addListDataListener(this);
		}

		@Override
		public void intervalAdded(ListDataEvent arg0)
		{
		}

		@Override
		public void intervalRemoved(ListDataEvent event)
		{
			// Runs immediately when already on the event thread, otherwise posts the clear there,
			// because the tree model must only be touched from that thread.
			if (SwingUtilities.isEventDispatchThread())
			{
				clearTree();
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						clearTree();
					}
				});
			}
		}

		@Override
		public void contentsChanged(ListDataEvent arg0)
		{
		}
	}

	/**
	 * Rebuilds the whole error tree when a tracked list gains or loses elements, using the delayed
	 * handler so that several quick changes can be handled together.
	 */
	private class RefreshOnAddedOrRemovedObjectListListener extends DelayedListDataChangeHandler
	{

		public RefreshOnAddedOrRemovedObjectListListener()
		{
			// The event types passed here, interval added and interval removed, are the list
			// changes this handler reacts to; contents changes are not listed.
			super(250, false, new Integer[] { ListDataEvent.INTERVAL_ADDED, ListDataEvent.INTERVAL_REMOVED });
		}

		/**
		 * Called by the delayed handler; the rebuild is moved onto the event thread when necessary
		 * because it replaces the tree model's root.
		 */
		public void delayedPropertyChange(PropertyChangeEvent evt)
		{
			if (SwingUtilities.isEventDispatchThread())
			{
				rebuildObjectList();
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						rebuildObjectList();
					}
				});
			}
		}

		/**
		 * Lists this handler is registered on, kept so clear can unregister from exactly those
		 * lists.
		 */
		private List<ObservableList<?>> lists = new ArrayList<>();

		public void clear()
		{
			for (ObservableList<?> list : lists)
			{
				list.removeListDataListener(this);
			}
			lists.clear();
		}

		public void addList(ObservableList<?> list)
		{
			lists.add(list);
			list.addListDataListener(this);
		}
	}

	private PaceJTree jtree = null;
	private ErrorTreeModel treeModel = null;
	/**
	 * Compared by identity in openObject, and read during the walk for the situation and spec
	 * types, so it must be set before rebuildObjectList runs.
	 */
	private GuiSelection<?> openObject = null;
	private ClearOnRemovedObjectListListener clearOnRemovedObjectListListener = new ClearOnRemovedObjectListListener();
	private RefreshOnAddedOrRemovedObjectListListener refreshOnAddedOrRemovedObjectListListener = new RefreshOnAddedOrRemovedObjectListListener();

	@Override
	public void setup()
	{
		this.setName(AbstractApplication.instance().getApplicationCode() + ".errors");
		this.jtree = this.initTree();
		OverlayableJScrollPane scrollPanel = new OverlayableJScrollPane(this.jtree);
		scrollPanel.setOverlayLocationInsets(new Insets(-10, -10, 0, 0));
		scrollPanel.setOpaque(false);
		this.setLayout(new GridLayout(1, 1));
		this.setPreferredSize(new Dimension(250, 80));
		this.add(scrollPanel);

		// Unlike ExpansionListener, this reacts to every kind of model event, including changes
		// and removals, and expands only the error and validation nodes, deferred to the event
		// thread.
		this.treeModel.addTreeModelListener(new TreeModelListener()
		{
			private void expandErrorAndValidationNodes()
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						treeModel.expandErrorAndValidationNodes(jtree);
					}
				});
			}

			@Override
			public void treeNodesChanged(TreeModelEvent e)
			{
				expandErrorAndValidationNodes();
			}

			@Override
			public void treeNodesInserted(TreeModelEvent e)
			{
				expandErrorAndValidationNodes();
			}

			@Override
			public void treeNodesRemoved(TreeModelEvent e)
			{
				expandErrorAndValidationNodes();
			}

			@Override
			public void treeStructureChanged(TreeModelEvent e)
			{
				expandErrorAndValidationNodes();
			}
		});
	}

	public abstract ErrorTreeModel.ErrorRendering getGlobalErrorRendering();

	/**
	 * The model is assigned to the field before the tree is constructed because
	 * getGlobalErrorRendering from the subclass configures it and later code reads this.treeModel.
	 */
	private PaceJTree initTree()
	{
		this.treeModel = new ErrorTreeModel(getGlobalErrorRendering());
		PaceJTree jtree = new PaceJTree(this.treeModel,
				AbstractApplication.instance().getApplicationCode() + ".error.tree");
		// Reloading before ExpansionListener is attached means this initial reload does not queue
		// a full expansion.
		this.treeModel.reload();
		this.treeModel.addTreeModelListener(new ExpansionListener());

		// Cell rendering is chosen by node class; both validation formula node types share one
		// validator renderer, and plain list and default nodes render as labels.
		PaceTreeCellRenderer paceTreeCellRenderer = new PaceTreeCellRenderer();
		paceTreeCellRenderer.addTreeCellRenderer(ObservableListTreeNode.class, new LabelTreeCellRenderer());
		paceTreeCellRenderer.addTreeCellRenderer(FormulaErrorTreeNode.class, new FormulaErrorTreeCellRenderer());
		paceTreeCellRenderer.addTreeCellRenderer(ObjectPropertyTreeNode.class,
				new ObjectPropertyNodeTreeCellRenderer());
		paceTreeCellRenderer.addTreeCellRenderer(ValidationObjectPropertyTreeNode.class,
				new ValidationObjectPropertyNodeTreeCellRenderer());
		paceTreeCellRenderer.addTreeCellRenderer(ValidationFormulaErrorTreeNode.class,
				new ValidatorFormulaErrorTreeCellRenderer());
		paceTreeCellRenderer.addTreeCellRenderer(CombinedValidationFormulaErrorTreeNode.class,
				new ValidatorFormulaErrorTreeCellRenderer());
		paceTreeCellRenderer.addTreeCellRenderer(ComparisonTreeNode.class, new ComparisonNodeTreeCellRenderer());
		paceTreeCellRenderer.addTreeCellRenderer(PaceDefaultTreeNode.class, new LabelTreeCellRenderer());

		jtree.setCellRenderer(paceTreeCellRenderer);
		jtree.addMouseListener(new PaceTreeMouseAdapter());
		jtree.addKeyListener(new PaceTreeKeyAdapter());
		// Opens the first two visible rows so the top of the tree is visible right away.
		jtree.expandRow(0);
		jtree.expandRow(1);

		return jtree;
	}

	@Override
	public void cleanupAndDisconnect()
	{
		// Empties the tree and detaches both list listeners so lists from the closed object no
		// longer trigger clears or rebuilds.
		this.treeModel.setRootObject(null, Collections.<String, Object>emptyMap(), Collections.<Object>emptySet(), null,
				null);
		this.refreshOnAddedOrRemovedObjectListListener.clear();
		this.clearOnRemovedObjectListListener.clear();
	}

	public void clearTree()
	{
		this.treeModel.setRootObject(null, Collections.<String, Object>emptyMap(), Collections.<Object>emptySet(), null,
				null);
	}

	/**
	 * The check is by reference: passing the same selection instance again skips the rebuild,
	 * while a different but equal selection still rebuilds.
	 */
	public void openObject(GuiSelection<?> object)
	{
		if (object == this.openObject)
		{
			// same selection, nothing todo
			return;
		}

		this.openObject = object;
		this.rebuildObjectList();
	}

	protected GuiSelection<?> getOpenObject()
	{
		return this.openObject;
	}

	/**
	 * Both listener sets are cleared first because the walk below re-registers them on every
	 * observable list it finds; without this they would stack up on each rebuild.
	 */
	private void rebuildObjectList()
	{
		this.refreshOnAddedOrRemovedObjectListListener.clear();
		this.clearOnRemovedObjectListListener.clear();

		Map<String, Object> errorsObjects = new HashMap<>();
		Set<Object> validationObjects = new HashSet<>();

		if (openObject != null)
		{
			// List selections are handed to the subclass hooks with the owning parent object and
			// list class; the default hooks add nothing, so the maps stay empty unless a subclass
			// overrides them.
			if (openObject instanceof GuiListSelection || openObject instanceof GuiSituationListSelection)
			{
				Object parentObject;
				Class<?> listClass;
				if (openObject instanceof GuiListSelection)
				{
					parentObject = ((GuiListSelection) openObject).getParentObject();
					listClass = ((GuiListSelection) openObject).getListClass();
				}
				else if (openObject instanceof GuiSituationListSelection)
				{
					parentObject = ((ObservableSituationListProperty) ((GuiSituationListSelection) openObject)
							.getObject()).getParent();
					listClass = ((GuiSituationListSelection) openObject).getListClass();
				}
				else
				{
					return;
				}
				
				this.addListErrorObject(parentObject, listClass, openObject, "", errorsObjects,
						openObject.getVariableMap());
				this.addListValidationObject(
						parentObject, listClass, 
						openObject,
						validationObjects, openObject.getVariableMap());
			}

			else
			{
				this.addErrorObject(openObject.getObject(), "", errorsObjects, openObject.getVariableMap());
				this.addValidationObject(openObject.getObject(), validationObjects, openObject.getVariableMap());
			}
		}
		
		// Filters are only replaced when a current file exists; otherwise the model keeps whatever
		// filters it had before.
		if (AbstractApplication.instance().getCurrentFile() !=null)
		{
			treeModel.setErrorFilters(this.getErrorFilters(AbstractApplication.instance().getCurrentFile()));
		}

		// With no open object both restrictions are null and the model receives a null root with
		// empty collections.
		SituationType restrictSituationType = this.openObject == null ? null : this.openObject.getSituationType();
		SpecType restrictSpecType = this.openObject == null ? null : this.openObject.getSpecType();
		this.treeModel.setRootObject(this.openObject, errorsObjects, validationObjects, restrictSituationType,
				restrictSpecType);
	}

	/**
	 * Keys are built as paths: a list at prefix "" with two elements yields keys "", "[0]" and
	 * "[1]", and an ObjectWrapper found at "[1]" adds "[1].wrappedObject".
	 */
	protected void addErrorObject(Object object, String prefix, Map<String, Object> objects,
			VariableMapFactory.VariableMap variableMap)
	{
		// A later object put at the same prefix replaces the earlier one in the map.
		objects.put(prefix, object);
		if (Log.isDebugEnabled(this))
		{
			Log.debug(this, "ErrorObject added: " + prefix + " " + object.toString());
		}

		if (object instanceof List)
		{
			int index = 0;
			for (Object listElement : (List) object)
			{
				this.addErrorObject(listElement, prefix + "[" + index + "]", objects, variableMap);
				index++;
			}
			if (object instanceof ObservableList)
			{
				// Only observable lists can report changes, so only they get the refresh and clear
				// listeners; plain lists are walked but not watched.
				refreshOnAddedOrRemovedObjectListListener.addList((ObservableList<?>) object);
				clearOnRemovedObjectListListener.addList((ObservableList<?>) object);
			}
		}

		if (object instanceof ObservableSituationSpecProperty)
		{
			// Situation and spec properties are resolved with the open object's situation and spec
			// types, so this path needs openObject to be non-null; the key gains the variable
			// map's situation and spec types.
			this.addErrorObject(
					((ObservableSituationSpecProperty) object).getValue(openObject.getSituationType(),
							openObject.getSpecType()),
					PropertyNameUtil.join(prefix,
							VariableMapUtils.getSituationType(variableMap),
							VariableMapUtils.getSpecType(variableMap)),
					objects, variableMap);

		}

		else if (object instanceof ObservableSituationProperty)
		{
			this.addErrorObject(
					((ObservableSituationProperty) object).getValue(openObject.getSituationType()),
					PropertyNameUtil.join(prefix, VariableMapUtils.getSituationType(variableMap)),
					objects, variableMap);
		}

		else if (object instanceof ObservableSpecProperty)
		{
			this.addErrorObject(
					((ObservableSpecProperty) object).getValue(openObject.getSpecType()),
					PropertyNameUtil.join(prefix, VariableMapUtils.getSpecType(variableMap)),
					objects, variableMap);
		}
		else
		{
			// The dot is added only for a non-empty prefix, so a wrapper at the root is keyed
			// "wrappedObject" rather than ".wrappedObject".
			if (prefix.length() != 0)
			{
				prefix += ".";
			}
			
			
			if (object instanceof ObjectWrapper)
			{
				ObjectWrapper<?> objectWrapper = (ObjectWrapper<?>) object;
				this.addErrorObject(objectWrapper.getWrappedObject(), prefix + "wrappedObject",
						objects, variableMap);

			}
		}

	}

	/**
	 * Reuses the error walk into a scratch map and keeps only its values, so path keys are dropped
	 * and an object reached twice appears once in the set.
	 */
	protected void addValidationObject(Object object, Set<Object> objects, VariableMapFactory.VariableMap variableMap)
	{
		Map<String, Object> errorObjects = new HashMap<>();
		this.addErrorObject(object, "", errorObjects, variableMap);
		objects.addAll(errorObjects.values());

	}

	/**
	 * Empty by default; the prefix and map arguments match addErrorObject so an override can feed
	 * the list's objects into the same map.
	 */
	protected void addListErrorObject(Object parentObject, Class<?> listClass,GuiSelection<?> paceGuiSelection, String prefix, Map<String, Object> errorObjects, VariableMapFactory.VariableMap variableMap)
	{
		// sub-classes may choose to implement this functionality.
	}

	protected void addListValidationObject(Object parentObject, Class<?> listClass, GuiSelection<?> paceGuiSelection, Set<Object> objects, VariableMapFactory.VariableMap variableMap)
	{
		// sub-classes may choose to implement this functionality.
	}

	/**
	 * Only a left-button double click opens the node under the pointer; single clicks keep normal
	 * selection behaviour.
	 */
	private class PaceTreeMouseAdapter extends MouseAdapter
	{

		@Override
		public void mouseClicked(MouseEvent e)
		{
			if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
			{
				AbstractApplicationErrors.this.open(jtree.getPath(e));
			}
		}

	}

	private class PaceTreeKeyAdapter extends KeyAdapter
	{

		@Override
		public void keyReleased(KeyEvent e)
		{
			// Enter with no modifier keys opens the selected path, leaving modified Enter presses
			// to other handlers.
			if (e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiers() == 0 && e.getSource() instanceof JTree)
			{
				AbstractApplicationErrors.this.open(jtree.getSelectionPath());
			}
		}
	}

	/**
	 * Each node type is tested in turn and supplies a property and variable map; a node matching
	 * several types ends up with the values of the last matching test.
	 */
	public void open(TreePath treePath)
	{
		if (treePath != null)
		{
			PropertyDescriptor property = null;
			VariableMapFactory.VariableMap variableMap = null;

			Object pathObject = treePath.getLastPathComponent();
			if (pathObject instanceof ValidationObjectPropertyTreeNode)
			{
				ValidationObjectPropertyTreeNode node = (ValidationObjectPropertyTreeNode) pathObject;
				property = node.getSelectionObject();
				variableMap = node.getVariableMap();
				if (Log.isDebugEnabled(this))
				{
					Log.debug(this, "Opening error : " + property);
				}
			}
			if (pathObject instanceof ComparisonTreeNode)
			{
				ComparisonTreeNode node = (ComparisonTreeNode) pathObject;
				property = node.getProperty();
				variableMap = node.getVariableMap();
				if (Log.isDebugEnabled(this))
				{
					Log.debug(this, "Opening error : " + property);
				}
			}

			if (pathObject instanceof ObjectPropertyTreeNode)
			{
				ObjectPropertyTreeNode node = (ObjectPropertyTreeNode) pathObject;
				property = node.getSelectionObject();
				variableMap = node.getVariableMap();
				if (Log.isDebugEnabled(this))
				{
					Log.debug(this,
							"Opening error : " + node.getUserObject().getObject().getClass() + " prop: "
									+ node.getSelectionObject().getPropertyName());
				}
			}

			if (pathObject instanceof ValidationFormulaErrorTreeNode)
			{
				ValidationFormulaErrorTreeNode node = (ValidationFormulaErrorTreeNode) pathObject;
				property = node.getProperty();
				variableMap = node.getVariableMap();
				if (Log.isDebugEnabled(this))
				{
					Log.debug(this, "Opening error : " + property);
				}
			}

			// Nodes that yield no property are ignored; otherwise the tabs are asked to focus the
			// property in the open object's root file, which needs openObject to be non-null.
			if (property != null)
			{
				boolean focusOk = AbstractApplicationFrame.instance().getTabs().requestFocus(openObject.getRootFile(),
						property, variableMap);
				if (focusOk)
				{
					if (Log.isDebugEnabled(this))
					{
						Log.debug(this, "Could request focus on " + property);
					}
				}
				else
				{
					// A failed focus request is logged as a warning rather than raised, so the
					// tree stays usable.
					Log.warn(this, "Could not request focus on " + property);
				}
			}
		}
	}

	/**
	 * Called on every rebuild with the current file; the returned filters replace those held by
	 * the tree model.
	 */
	protected abstract List<AbstractErrorFilter> getErrorFilters(AbstractFile file);

	/**
	 * Only the panel bounds are saved, under the key "bounds", which setGuiState reads back.
	 */
	@Override
	public PaceConfig getGuiState(PaceConfig config)
	{
		// bounds
		PaceConfig bounds = AbstractConfigManager.getBounds(this);
		config.put("bounds", bounds);
		return config;
	}

	/**
	 * Reads the same "bounds" entry written by getGuiState and applies it to this panel.
	 */
	@Override
	public void setGuiState(PaceConfig config)
	{
		// bounds
		PaceConfig bounds = config.getConfig("bounds");
		AbstractConfigManager.setBounds(this, bounds);
	}

	public ErrorTreeModel getTreeModel()
	{
		return treeModel;
	}
}
