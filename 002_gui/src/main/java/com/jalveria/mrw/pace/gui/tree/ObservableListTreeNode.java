package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jgoodies.binding.list.ObservableList;

import javax.swing.event.ListDataListener;
import javax.swing.tree.DefaultTreeModel;

/**
 * <p>Provides a tree node implementation that is synchronized with a list.</p>
 * 
 * <p>This tree node that is provided with a TreeNodeFactory.</p>
 * 
 * <p>This allows nodes to be created for each type of list item.</p>
 * 
 */
public class ObservableListTreeNode<T> extends AbstractObservableListTreeNode<ObservableList<? extends T>, T>
implements ListDataListener {
	
	private static final long serialVersionUID = 1L;

 	/**
 	 * <p>Creates an observable list tree node with default closeObjectsOnRemove setting = true</p>
 	 * 
 	 * @param treeModel the treemodel of this node.
 	 * @param object the GuiListSelection for this node.
 	 * @param treeNodeFactory the factory used to create the child nodes in this node.
 	 */
 	public ObservableListTreeNode(DefaultTreeModel treeModel, GuiListSelection<T> object, TreeNodeFactory<?> treeNodeFactory) {
		// The name is derived from the list class, and objects of removed children are closed.
		this(treeModel, object, createTreeNodeName(object), treeNodeFactory, true);
 	}

	/**
	 * Delegates to the inherited helper that takes the list class.
	 */
	private static String createTreeNodeName(GuiListSelection<?> object) {
		return createTreeNodeName(object.getListClass());
	}
 	
 	/**
 	 * <p>Creates an observable list tree node with given setting of closeObjectsOnRemove</p>
 	 * 
 	 * @param treeModel the treemodel of this node.
 	 * @param object the GuiListSelection for this node.
 	 * @param treeNodeFactory the factory used to create the child nodes in this node.
 	 */
 	public ObservableListTreeNode(DefaultTreeModel treeModel, GuiListSelection<T> object, TreeNodeFactory<?> treeNodeFactory,
 			boolean closeObjectsOnRemove) {
		this(treeModel, object, createTreeNodeName(object), treeNodeFactory, closeObjectsOnRemove);
 	}

 	/**
 	 * <p>Creates an observable list tree node without state property.</p>
 	 * <p>if closeObjectsOnRemove is true, the objects of removed child nodes are closed.</p>
 	 * 
 	 * @param treeModel the treemodel of this node.
 	 * @param object the GuiListSelection for this node.
 	 * @param name the name of this node.
 	 * @param treeNodeFactory the factory used to create the child nodes in this node.
 	 * @param closeObjectsOnRemove if true, the objects of removed child nodes are closed.
 	 */
 	public ObservableListTreeNode(DefaultTreeModel treeModel, GuiListSelection<T> object, String name, TreeNodeFactory<?> treeNodeFactory,
 			boolean closeObjectsOnRemove) {
 		// A null state property means no state listener is registered.
 		this(treeModel, object, null, name, treeNodeFactory, closeObjectsOnRemove);
 	}
	/**
 	 * <p>Creates an observable list tree node with default closeObjectsOnRemove setting = true</p>
 	 * 
 	 * @param treeModel the treemodel of this node.
 	 * @param object the GuiListSelection for this node.
 	 * @param stateProperty property whose changes refresh this node.
 	 * @param treeNodeFactory the factory used to create the child nodes in this node.
 	 */
 	public ObservableListTreeNode(PaceTreeModel treeModel, GuiListSelection<T> object,
 			NestedProperty stateProperty, TreeNodeFactory<?> treeNodeFactory) {
		this(treeModel, object, stateProperty, createTreeNodeName(object), treeNodeFactory, true);
 	}
	
	public ObservableListTreeNode(DefaultTreeModel treeModel, GuiListSelection<T> object, 
			NestedProperty stateProperty, String name, TreeNodeFactory<?> treeNodeFactory,
			boolean closeObjectsOnRemove) {
		// The selection's object is used as the list itself. If it is null, the inherited
		// createList throws, because this class does not override it.
		super(treeModel,object, object.getObject(), object.getListClass(), name, stateProperty, treeNodeFactory, closeObjectsOnRemove);
	}

 	/**
 	 * <p>Creates an observable list tree node without tree model and tree node factory.</p>
 	 * 
 	 * @param object the GuiListSelection for this node.
 	 * @param name the name of this node.
 	 */
 	public ObservableListTreeNode(GuiListSelection<T> object, String name) {
 		// With a null model and a null factory, the list must be empty at construction, because
 		// existing items are turned into child nodes immediately.
 		this(null, object, name, null, true);
 	}

	@SuppressWarnings("unchecked")
	@Override
	public GuiListSelection<T> getUserObject() {
		// Every constructor stores a GuiListSelection as the user object, so this cast holds
		// unless setUserObject is later called with another type.
		return (GuiListSelection<T>) super.getUserObject();
	}
	
	public Class<T> getUserObjectClass() {
		return getUserObject().getListClass();
	}
}
