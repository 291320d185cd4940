/*
 * Keeps a Swing tree node's children in step with an observable list. Each list item gets a child
 * node from the tree node factory, and list events become child inserts and removals that are
 * reported to the DefaultTreeModel. The constructor registers a listener wrapper on the list,
 * which is either passed in or built by createList. If a state property is given, the node is also
 * registered on it, and changes to that property repaint the node. Items already in the list are
 * turned into children at once through intervalAdded. cleanupAndDisconnect unregisters both
 * listeners and drops the list, and every event handler returns early once the node reports itself
 * cleaned.
 */
package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.ApplicationComponent;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.SwingSafeListDataListener;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.util.ImprovedListDataEvent;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * <p>Provides a tree node implementation that is synchronized with a list.</p>
 * 
 * <p>This tree node that is provided with a TreeNodeFactory.</p>
 * 
 * <p>This allows nodes to be created for each type of list item.</p>
 * 
 */
public abstract class AbstractObservableListTreeNode<T, E> extends PaceDefaultTreeNode<T>
implements ListDataListener, PropertyChangeListener {
	
	private static final long serialVersionUID = 1L;
	private TreeNodeFactory<?> treeNodeFactory;
	private DefaultTreeModel treeModel;
	private final boolean closeObjectsOnRemove;
	private ObservableList<? extends E> list;
	private SwingSafeListDataListener swingSafeListDataListener;
 	private NestedProperty stateProperty = null;
 	
 	/**
 	 * Joins the application code, ".tree." and the lowercased simple class name plus "s"; for
 	 * example, code "x" with a class named Item gives "x.tree.items".
 	 */
 	protected static <E> String createTreeNodeName(Class<E> listClass) {
 		return AbstractApplication.instance().getApplicationCode() + ".tree." + listClass.getSimpleName().toLowerCase() + "s";
 	}
 	
 	/**
 	 * <p>Creates a tree node that is synchronized with the list created by {@link #createList()}.</p>
 	 * 
 	 * @param treeNodeFactory TreeNodeFactory
 	 */
 	public AbstractObservableListTreeNode(DefaultTreeModel treeModel, GuiSelection<T> userObject,
			Class<E> listClass, String name, TreeNodeFactory<?> treeNodeFactory, boolean closeObjectsOnRemove) {
 		this(treeModel,userObject, null, listClass, name, treeNodeFactory, closeObjectsOnRemove);  		
 	}
 	
 	/**
 	 * <p>Creates a tree node that is synchronized with the given list, observing the "state" property of the user object.</p>
 	 * 
 	 * @param treeNodeFactory TreeNodeFactory
 	 */
 	public AbstractObservableListTreeNode(DefaultTreeModel treeModel, GuiSelection<T> userObject,
			ObservableList<? extends E> list, Class<E> listClass, String name, TreeNodeFactory<?> treeNodeFactory, boolean closeObjectsOnRemove) {
 		// Looks up the nested "state" property of the selected object, so changes to that property
 		// reach propertyChange.
 		this(treeModel, userObject, list, listClass, name, FactoryUtil.getNestedPropertyFactory().getNestedProperty(userObject.getObject(), "state"), treeNodeFactory, closeObjectsOnRemove);
 	}
 	
 	/**
 	 * <p>Creates a tree node that is synchronized with the given list.</p>
 	 * 
 	 * @param treeNodeFactory TreeNodeFactory
 	 */
	public AbstractObservableListTreeNode(DefaultTreeModel treeModel,
			GuiSelection<T> userObject, 
			ObservableList<? extends E> list, 
			Class<E> listClass,
			String name,
			NestedProperty stateProperty, 
			TreeNodeFactory<?> treeNodeFactory, 
			boolean closeObjectsOnRemove) {
		this.treeModel = treeModel;
		this.closeObjectsOnRemove = closeObjectsOnRemove;
		setUserObject(userObject);
		this.treeNodeFactory = treeNodeFactory;
 		// The list notifies this node through this wrapper rather than directly. The same instance
 		// is kept so cleanupAndDisconnect can unregister exactly what was registered.
 		swingSafeListDataListener = new SwingSafeListDataListener(this, false);
 		setName(name);
 		this.stateProperty = stateProperty;
 		// createList runs inside the constructor, before any subclass field initializers. When no
 		// list is given, a subclass that does not override it throws UnsupportedOperationException
 		// here.
 		if(list == null) { 
 			this.list = createList();
 		}
 		else {
 			this.list = list;
 		}
 		this.list.addListDataListener(swingSafeListDataListener);
 		if(stateProperty != null) { 
 			stateProperty.addPropertyChangeListener(this);
 		}
 		
 		// Children are built for items already in the list; a list of three yields one event for
 		// indices 0 to 2. For an empty list this step is skipped.
 		if(this.list.getSize() > 0) {
 			intervalAdded(new ListDataEvent(this.list, ListDataEvent.INTERVAL_ADDED, 0, this.list.getSize() - 1));
 		}
	}
 	
 	protected ObservableList<? extends E> createList() {
 		throw new UnsupportedOperationException("if no list (or null) is passed to the constructor, createList needs to be implemented.");
 	}
 			
 	public TreeNodeFactory<?> getTreeNodeFactory() {
		return treeNodeFactory;
	}
	
	public void setTreeNodeFactory(TreeNodeFactory<?> treeNodeFactory) {
		this.treeNodeFactory = treeNodeFactory;
	}
	
	/**
	 * @return the treeModel
	 */
	public DefaultTreeModel getTreeModel() {
		return treeModel;
	}
	
	/**
	 * @param treeModel the treeModel to set
	 */
	public void setTreeModel(DefaultTreeModel treeModel) {
		this.treeModel = treeModel;
	}
	
	@Override
	public void intervalAdded(ListDataEvent e) {
		// After cleanup the list reference is null, so late events must be ignored.
		if(isCleaned()) {
			return;
		}
		setRootFileDirty();
		// Every item from index0 to index1 gets a child from the factory, using the user object's
		// variable map and the root file. Each child is inserted at its own list index, so child
		// order matches list order. This needs a non-null factory and tree model.
		VariableMapFactory.VariableMap variableMap = getUserObject().getVariableMap();
		for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
			Object object = list.get(index);
			insert(treeNodeFactory.createTreeNode(object, variableMap, getRootFile()), index);
		}
		
		// The whole range is reported to the model in one call, for example indices {3,4} for an
		// event from 3 to 4.
		treeModel.nodesWereInserted(this, createIndices(e.getIndex0(), e.getIndex1()));
	}

	@Override
	public void intervalRemoved(ListDataEvent e) {
		if(isCleaned()) {
			return;
		}
		setRootFileDirty();
		ArrayList<Object> removed = new ArrayList<Object>();
		// Nodes are collected in ascending order and then removed from the highest index down, so
		// the lower indices stay valid during removal.
		for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
			TreeNode nodeAt = getChildAt(index);
			removed.add(nodeAt);
		}
		for (int index = e.getIndex1(); index >= e.getIndex0(); index--) {
			remove(index);
		}
		
		// Closing objects casts the model to PaceTreeModel, so the tree model must be one whenever
		// closeObjectsOnRemove is true. Children that are ApplicationComponents are then
		// disconnected so their own listeners are released.
		for (Object node : removed) {
			if(closeObjectsOnRemove && node instanceof PaceDefaultTreeNode) {
				((PaceTreeModel)treeModel).closeObjects((PaceDefaultTreeNode<?>) node, -1);
			}
			if(node instanceof ApplicationComponent) {
				((ApplicationComponent)node).cleanupAndDisconnect();
			}
		}
		// The index array and the removed nodes are both in ascending order, so entry i of one
		// belongs to entry i of the other.
		treeModel.nodesWereRemoved(this, createIndices(e.getIndex0(), e.getIndex1()), removed.toArray());
	}

	@Override
	public void contentsChanged(ListDataEvent e) {
		if(isCleaned()) {
			return;
		}
		setRootFileDirty();
		// The root file is marked dirty before this check. Ranges reaching past the existing
		// children are then ignored; for example, with 3 children an event for 2 to 3 does nothing
		// more.
		if(e.getIndex0() >= getChildCount() || e.getIndex1() >= getChildCount()) {
			return;
		}
		// A CONTENT_DATA_CHANGED event only repaints the range. Any other change type rebuilds it:
		// for 1 to 2, children 1 and 2 are removed and fresh ones are created from list items 1
		// and 2.
		if(e.getType() == ImprovedListDataEvent.CONTENT_DATA_CHANGED) {
			treeModel.nodesChanged(this, createIndices(e.getIndex0(), e.getIndex1()));
		}
		else {
			intervalRemoved(e);
			intervalAdded(e);
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only this node is repainted; its children are left unchanged.
		treeModel.nodeChanged(this);
	}

	/**
	 * Lists every index from start to stop inclusive: createIndices(2,4) gives {2,3,4}, and stop
	 * less than start gives an empty array.
	 */
	private static int[] createIndices(int start, int stop) {
		int[] ints = new int[stop - start + 1];
		for (int idx = start; idx <= stop; idx++) {
			ints[idx - start] = idx;
		}
		return ints;
	}
	
	@Override
	public void cleanupAndDisconnect() {
		// Both listeners are removed before the list is dropped, and the superclass cleanup runs
		// last.
		if(stateProperty != null) {
			stateProperty.removePropertyChangeListener(this);
		}
		if(list != null && swingSafeListDataListener != null) {
			list.removeListDataListener(swingSafeListDataListener);
		}
		list = null;
		swingSafeListDataListener = null;
		super.cleanupAndDisconnect();
	}

	public ObservableList<? extends E> getList() {
		return list;
	}
}
