/*
 * Adds children to the observable node that mirror an ObservableList. A listener on the list
 * inserts, updates or removes child nodes and reports the matching indices to the tree model. Each
 * child is built by a TreeNodeFactory from a list element, this node's variable map and its root
 * file. Elements already in the list at construction are added by replaying one intervalAdded
 * event. Cleanup detaches the listener, cleans the node, then disposes the list if it is
 * Disposable.
 */
package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.ApplicationComponent;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.SwingSafeListDataListener;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.mrw.pace.util.NestedObservableList;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class ObservableTreeNodeWithChildren<T> extends ObservableTreeNode<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Holds the list size as of the last add or remove event.
	 */
	protected int numberOfChildren = 0;

	private TreeNodeFactory<?> treeNodeFactory;

	private ListDataListener listDataListener;

	protected ObservableList<?> list;

	private final boolean closeObjectsOnRemove;

	public ObservableTreeNodeWithChildren(final PaceTreeModel treeModel, final GuiSelection<T> observableObject,
			final ObservableList<?> list, final TreeNodeFactory<?> treeNodeFactory) {
		this(treeModel, observableObject, list, treeNodeFactory, true);
	}

	public ObservableTreeNodeWithChildren(PaceTreeModel treeModel, GuiSelection<T> observableObject,
			ObservableList<?> list, String menuCode, TreeNodeFactory<?> treeNodeFactory) {
		this(treeModel, observableObject, list, menuCode, treeNodeFactory, true);
	}

	public ObservableTreeNodeWithChildren(final PaceTreeModel treeModel, final GuiSelection<T> observableObject,
			final ObservableList<?> list, final TreeNodeFactory<?> treeNodeFactory, boolean closeObjectOnRemove) {
		this(treeModel, observableObject, list,
				AbstractApplication.instance().getApplicationCode() + ".tree."
						+ observableObject.getObject().getClass().getSimpleName().toLowerCase(),
				treeNodeFactory, closeObjectOnRemove);

	}

	public ObservableTreeNodeWithChildren(final PaceTreeModel treeModel, final GuiSelection<T> observableObject,
			final ObservableList<?> list, String menuCode, final TreeNodeFactory<?> treeNodeFactory,
			boolean closeObjectOnRemove) {
		// The superclass assigns a name derived from the object's class; it is overwritten with
		// menuCode straight after.
		super(treeModel, observableObject);
		setName(menuCode);
		this.treeNodeFactory = treeNodeFactory;
		this.closeObjectsOnRemove = closeObjectOnRemove;
		this.listDataListener = new SwingSafeListDataListener(new ObservableListListDataListener(), false);

		// A null list defers to createList, which subclasses must override because the base
		// version throws.
		if (list == null) {
			this.list = createList();
		} else {
			this.list = list;
		}
		this.list.addListDataListener(this.listDataListener);
		// Existing elements produce no list event, so one intervalAdded over 0..size-1 builds
		// their children; a list of 3 gives indices 0 to 2.
		if (this.list.getSize() > 0) {
			this.listDataListener.intervalAdded(new ListDataEvent(this.list, ListDataEvent.INTERVAL_ADDED, 0,
					this.list.getSize() - 1));
		}

	}

	/**
	 * Creates the list of children when no list was passed to the constructor.
	 * Subclasses that pass a null list must override this method.
	 * 
	 * @return the list
	 */
	protected ObservableList<?> createList() {
		throw new UnsupportedOperationException("createList must be implemented if list is null");
	}

	/**
	 * Builds a list that follows the nested property path "situation(<type>).value" on the given
	 * situation list property.
	 */
	protected static <T extends AbstractPaceObject, P extends AbstractPaceObject> NestedObservableList<T> createNestedList(
			final ObservableSituationListProperty<?, ?> situationListProperty, final String situationTypeString) {
		NestedProperty listProperty = FactoryUtil.getNestedPropertyFactory().getNestedProperty(
				situationListProperty, "situation(" + situationTypeString + ").value");
		NestedObservableList<T> list = new NestedObservableList<T>(listProperty);
		return list;
	}

	private class ObservableListListDataListener implements ListDataListener {
		@Override
		public void contentsChanged(ListDataEvent e) {
			// Changed elements map to the children at the same indices; the child nodes themselves
			// are not rebuilt.
			treeModel.nodesChanged(ObservableTreeNodeWithChildren.this,
					createIndices(e.getIndex0(), e.getIndex1()));
		};

		@Override
		public void intervalAdded(ListDataEvent e) {
			if (isCleaned()) {
				return;
			}
			// Each child is inserted at the same index as its element, so child order matches list
			// order.
			numberOfChildren = list.size();
			for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
				Object o = list.get(i);
				insert(treeNodeFactory.createTreeNode(o, getUserObject().getVariableMap(),
						getRootFile()), i);
			}
			treeModel.nodesWereInserted(ObservableTreeNodeWithChildren.this,
					createIndices(e.getIndex0(), e.getIndex1()));

		};

		@Override
		public void intervalRemoved(ListDataEvent e) {
			if (isCleaned()) {
				return;
			}
			numberOfChildren = list.size();
			ArrayList<Object> nodes = new ArrayList<Object>();
			// Walks from the high index down and adds each node at the front, so nodes ends up in
			// ascending index order, matching the indices passed to nodesWereRemoved; indices past
			// the child count are logged and skipped.
			for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
				if (i < getChildCount()) {
					TreeNode node = ObservableTreeNodeWithChildren.this.getChildAt(i);
					nodes.add(0, node);

				} else {
					Log.error(this, "Index " + i + " would be out of bounds ( " + getChildCount() + " )");
				}
			}

			for (Object node : nodes) {
				// With closeObjectsOnRemove set, the tree model's closeObjects is called on the
				// node before it is detached.
				if (closeObjectsOnRemove) {
					if (node instanceof PaceDefaultTreeNode) {
						treeModel.closeObjects((PaceDefaultTreeNode<?>) node, -1);
					}
				}

				// Cleaning up a removed child releases its listeners, as cleanupAndDisconnect does
				// for observable nodes.
				remove((MutableTreeNode) node);
				if (node instanceof ApplicationComponent) {
					((ApplicationComponent) node).cleanupAndDisconnect();
				}
			}

			treeModel.nodesWereRemoved(ObservableTreeNodeWithChildren.this,
					createIndices(e.getIndex0(), e.getIndex1()), nodes.toArray());
		};
	}

	/**
	 * Returns the consecutive indices start..stop inclusive; (2, 4) gives {2, 3, 4}.
	 */
	private static int[] createIndices(int start, int stop) {
		int[] indices = new int[stop - start + 1];
		for (int idx = start; idx <= stop; idx++) {
			indices[idx - start] = idx;
		}
		return indices;
	}

	@Override
	public void cleanupAndDisconnect() {
		// The listener is removed first so list events raised during cleanup no longer reach this
		// node.
		list.removeListDataListener(listDataListener);
		super.cleanupAndDisconnect();
		// Lists that are not Disposable are left untouched.
		if (getList() instanceof Disposable) {
			((Disposable) getList()).cleanupAndDisconnect();
		}
	}

	protected ObservableList<?> getList() {
		return list;
	}

}
