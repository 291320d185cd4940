/*
 * Tree node for an open plan file that attaches its child nodes as soon as it is built.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.app.tree.PlanTreeNodes;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tree.FileTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceTreeModel;

/**
 * The tree node of an open plan.
 */
public class PlanFileTreeNode extends FileTreeNode<PlanFile> {

	private static final long serialVersionUID = 1L;

	public PlanFileTreeNode(PaceTreeModel treeModel, GuiSelection<PlanFile> selection) {
		super(treeModel, selection);
		// Runs after the base constructor, so children attach to a set-up node.
		PlanTreeNodes.addChildren(treeModel, this);
	}
}
