package com.jalveria.mrw.pace.app.tree;

import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.ObjectWrapper;
import com.jalveria.mrw.pace.gui.model.ObjectWrapperFactory;
import com.jalveria.mrw.pace.gui.tree.ObservableTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceTreeModel;
import com.jalveria.mrw.pace.util.Disposable;

/**
 * Node of one of the start's objects; it is shown with its label and the object's name.
 */
public class PlanObjectTreeNode<T> extends ObservableTreeNode<T> {

	private static final long serialVersionUID = 1L;

	public PlanObjectTreeNode(PaceTreeModel treeModel, GuiSelection<T> selection) {
		super(treeModel, selection);
	}

	public PlanObjectTreeNode(PaceTreeModel treeModel, GuiSelection<T> selection, String name) {
		super(treeModel, selection, name);
	}

	/**
	 * A wrapper shown by the node is dropped with it.
	 */
	@Override
	public void cleanupAndDisconnect() {
		GuiSelection<T> selection = getUserObject();
		super.cleanupAndDisconnect();
		if (selection != null && selection.getObject() instanceof ObjectWrapper<?>) {
			ObjectWrapperFactory.getInstance().removeObjectWrapper(selection.getVariableMap(), (ObjectWrapper<?>) selection.getObject());
			if (selection.getObject() instanceof Disposable) {
				((Disposable) selection.getObject()).cleanupAndDisconnect();
			}
		}
	}
}
