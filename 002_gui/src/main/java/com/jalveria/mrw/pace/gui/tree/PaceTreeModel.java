package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.gui.AbstractApplication;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Tree model of pace tree nodes that can close the tabs of the objects a node shows.
 */
public class PaceTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = 1L;

	public PaceTreeModel(TreeNode root) {
		super(root);
	}

	/**
	 * Closes the tabs of the node's object, in every situation and spec, and of the objects of its descendants
	 * down to the given depth (-1: all levels, 0: the node only). Called while the node still has its user object.
	 */
	public void closeObjects(PaceDefaultTreeNode<?> node, int depth) {
		if (node.getSelectionObject() != null) {
			AbstractApplication.instance().closeObjectInAllStates(node.getSelectionObject());
		}
		if (depth != 0) {
			for (int i = 0; i < node.getChildCount(); i++) {
				if (node.getChildAt(i) instanceof PaceDefaultTreeNode<?>) {
					closeObjects((PaceDefaultTreeNode<?>) node.getChildAt(i), depth - 1);
				}
			}
		}
	}
}
