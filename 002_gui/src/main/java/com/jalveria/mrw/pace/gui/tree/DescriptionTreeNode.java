package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.AbstractPaceObject;

/**
 * <p>Observable tree node for an AbstractPaceObject.</p>
 *
 */
public final class DescriptionTreeNode extends ObservableTreeNode<AbstractPaceObject>
{

	private static final long serialVersionUID = 1L;

	/**
	 * <p>Creates an observable DescriptionTreeNode.</p>
	 *
	 * @param treeModel the tree model of this node.
	 * @param object the selection shown by this node.
	 */
	public DescriptionTreeNode(PaceTreeModel treeModel, GuiSelection<AbstractPaceObject> object) {
		// All observing behaviour comes from ObservableTreeNode. This class only fixes the type to
		// AbstractPaceObject.
		super(treeModel, object);
	}
}
