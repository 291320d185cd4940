package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.gui.model.GuiSituationListSelection;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.mrw.pace.util.NestedObservableList;
import com.jalveria.mrw.pace.util.NestedProperty;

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
public class ObservableSituationListTreeNode<T extends AbstractPaceObject, P extends AbstractPaceObject>
extends AbstractObservableListTreeNode<ObservableSituationListProperty<T,P>, T>
implements ListDataListener {
	
	private static final long serialVersionUID = 1L;

 	/**
 	 * <p>Creates an observable list tree node with default closeObjectsOnRemove setting = true</p>
 	 * 
 	 * @param treeModel the treemodel of this node.
 	 * @param object the GuiSituationListSelection for this node.
 	 * @param treeNodeFactory the factory used to create the child nodes in this node.
 	 */
 	public ObservableSituationListTreeNode(DefaultTreeModel treeModel, GuiSituationListSelection<T,P> object, TreeNodeFactory<?> treeNodeFactory) {
		// Uses the default name and observes the selected object's "state" property. Objects of
		// removed children are closed.
		this(treeModel, object, createTreeNodeName(object.getListClass()), treeNodeFactory, true);
 	}

 	/**
 	 * <p>Creates an observable list tree node with given setting of closeObjectsOnRemove</p>
 	 * 
 	 * @param treeModel the treemodel of this node.
 	 * @param object the GuiSituationListSelection for this node.
 	 * @param treeNodeFactory the factory used to create the child nodes in this node.
 	 */
 	public ObservableSituationListTreeNode(DefaultTreeModel treeModel, GuiSituationListSelection<T,P> object, TreeNodeFactory<?> treeNodeFactory,
 			boolean closeObjectsOnRemove) {
		this(treeModel, object, createTreeNodeName(object.getListClass()), treeNodeFactory, closeObjectsOnRemove);
 	}

 	/**
 	 * <p>Creates an observable list tree node.</p>
 	 * <p>if closeObjectsOnRemove is true, the objects of removed child nodes are closed.</p>
 	 * 
 	 * @param treeModel the treemodel of this node.
 	 * @param object the GuiSituationListSelection for this node.
 	 * @param stateProperty property whose changes refresh this node.
 	 * @param treeNodeFactory the factory used to create the child nodes in this node.
 	 * @param closeObjectsOnRemove if true, the objects of removed child nodes are closed.
 	 */
 	public ObservableSituationListTreeNode(DefaultTreeModel treeModel, GuiSituationListSelection<T,P> object, NestedProperty stateProperty, TreeNodeFactory<?> treeNodeFactory,
 			boolean closeObjectsOnRemove) {
		this(treeModel, object, createTreeNodeName(object.getListClass()), stateProperty, treeNodeFactory, closeObjectsOnRemove);
 	}

 	/**
 	 * <p>Creates an observable list tree node.</p>
 	 * <p>if closeObjectsOnRemove is true, the objects of removed child nodes are closed.</p>
 	 * 
 	 * @param treeModel the treemodel of this node.
 	 * @param object the GuiSituationListSelection for this node.
 	 * @param name the name of this node.
 	 * @param treeNodeFactory the factory used to create the child nodes in this node.
 	 * @param closeObjectsOnRemove if true, the objects of removed child nodes are closed.
 	 */
 	public ObservableSituationListTreeNode(DefaultTreeModel treeModel, GuiSituationListSelection<T,P> object, String name, TreeNodeFactory<?> treeNodeFactory,
 			boolean closeObjectsOnRemove) {
 		// Unlike ObservableListTreeNode, this path always observes the "state" property of the
 		// selected object.
 		this(treeModel, object, name, FactoryUtil.getNestedPropertyFactory().getNestedProperty(object.getObject(), "state"), treeNodeFactory, closeObjectsOnRemove);
 	}
	/**
 	 * <p>Creates an observable list tree node.</p>
 	 * <p>if closeObjectsOnRemove is true, the objects of removed child nodes are closed.</p>
 	 * 
 	 * @param treeModel the treemodel of this node.
 	 * @param object the GuiSituationListSelection for this node.
 	 * @param name the name of this node.
 	 * @param stateProperty property whose changes refresh this node.
 	 * @param treeNodeFactory the factory used to create the child nodes in this node.
 	 * @param closeObjectsOnRemove if true, the objects of removed child nodes are closed.
 	 */
 	public ObservableSituationListTreeNode(DefaultTreeModel treeModel, GuiSituationListSelection<T,P> object, String name,
			NestedProperty stateProperty, TreeNodeFactory<?> treeNodeFactory,
			boolean closeObjectsOnRemove) {
		// The list is built from a nested property by the static createList(object), not taken
		// from the selection. The inherited no-argument createList is never reached.
		super(treeModel, object, createList(object), object.getListClass(), name, stateProperty, treeNodeFactory, closeObjectsOnRemove);
	}
	
 	@SuppressWarnings("unchecked")
	private static <T extends AbstractPaceObject, P extends AbstractPaceObject> NestedObservableList<T> createList(GuiSituationListSelection<T,P> object) {
 		// For a situation type string "X" the path is "situation(X).value", so the list follows
 		// that situation's value.
 		NestedProperty listProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(object.getObject(), "situation(" + object.getSituationTypeString() + ").value");
 		NestedObservableList<T> list = new NestedObservableList<T>(listProperty);
		return list;
	}

 	/**
 	 * <p>Creates an observable list tree node without tree model and tree node factory.</p>
 	 * 
 	 * @param object the GuiSituationListSelection for this node.
 	 * @param name the name of this node.
 	 */
 	public ObservableSituationListTreeNode(GuiSituationListSelection<T,P> object, String name) {
 		// With a null model and a null factory, the situation list must be empty at construction,
 		// because existing items become child nodes at once.
 		this(null, object, name, null, true);
 	}

	@SuppressWarnings("unchecked")
	@Override
	public GuiSituationListSelection<T,P> getUserObject() {
		// Every constructor stores a GuiSituationListSelection, so this cast holds unless
		// setUserObject is later called with another type.
		return (GuiSituationListSelection<T,P>) super.getUserObject();
	}

	@Override
	public void cleanupAndDisconnect() {
		// The list created by this class is disposed before the superclass cleanup, because the
		// superclass sets the list to null and getList would then return null.
		if(getList() instanceof Disposable) {
			((Disposable) getList()).cleanupAndDisconnect();
		}
		super.cleanupAndDisconnect();
	}
	
	public Class<T> getUserObjectClass() {
		return getUserObject().getListClass();
	}
}
