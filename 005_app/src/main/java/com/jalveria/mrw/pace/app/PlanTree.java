/*
 * Builds the navigation tree for plan files. Each opened file gets a node wrapping a selection
 * that has the file as both object and root under the default variable map, and the inherited
 * renderer gains a plan renderer for observable nodes.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.app.tree.PlanObjectTreeCellRenderer;
import com.jalveria.mrw.pace.gui.AbstractApplicationTree;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tree.ObservableTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceTreeCellRenderer;
import com.jalveria.mrw.pace.gui.tree.PaceTreeModel;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;

/**
 * The navigation tree: a node per open plan.
 */
public class PlanTree extends AbstractApplicationTree {

	private static final long serialVersionUID = 1L;

	/**
	 * The node of a file just opened.
	 */
	@Override
	protected PaceDefaultTreeNode<?> createFileNode(PaceTreeModel treeModel, AbstractFile file) {
		// The cast requires every file passed here to be a PlanFile.
		return new PlanFileTreeNode(treeModel, new GuiSelection<PlanFile>((PlanFile) file, VariableMapUtils.getDefaultVariableMap(), file));
	}

	@Override
	protected PaceTreeCellRenderer createCellRenderer() {
		PaceTreeCellRenderer renderer = super.createCellRenderer();
		renderer.addTreeCellRenderer(ObservableTreeNode.class, new PlanObjectTreeCellRenderer());
		return renderer;
	}
}
