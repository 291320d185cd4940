/*
 * A JTree set up for single selection with a hidden root and per-node tooltips. Tooltip text comes
 * from each PaceDefaultTreeNode's name through ResourceUtil, falling back to the tree's own name.
 * Painting errors are logged with a recursive debug dump of the model before being rethrown.
 * expandAll expands or collapses every node from the root down.
 */
package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.Log;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PaceJTree extends JTree {

	private static final long serialVersionUID = 1L;

	public PaceJTree(final TreeModel newModel, final String name) {
        super(newModel);
        setName(name);
        setRootVisible(false);
        setShowsRootHandles(true);
        setToggleClickCount(2);
        setExpandsSelectedPaths(true);
        setOpaque(true);
        setRowHeight(0); // ensure automatic row height determination
        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        ResourceUtil.initComponent(this);
        // Swing consults getToolTipText only for components registered with the tooltip manager.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    @Override
    public String getToolTipText(final MouseEvent e) {
        final TreePath path = getPath(e);
        if (null != path) {
            final Object toOpen = path.getLastPathComponent();
            if (null != toOpen && toOpen instanceof PaceDefaultTreeNode<?>) {
                return ResourceUtil.getShortDescription(((PaceDefaultTreeNode<?>) toOpen).getName());
            }
        }
        // Used when the mouse is over no row, or over a node that is not a PaceDefaultTreeNode.
        return ResourceUtil.getShortDescription(this.getName());
    }

    public TreePath getPath(final MouseEvent e) {
        return getPathForLocation(e.getX(), e.getY());
    }

	@Override
	public void paint(Graphics g) {
        try {
            super.paint(g);
        } catch (RuntimeException e) {
            Log.error(this, e, "ERROR in tree Paint : ");
            try {
                // The dump is best effort: its own failures are swallowed so that the original
                // paint exception is the one rethrown.
                debugTree((DefaultMutableTreeNode)getModel().getRoot(), " "); 
            } catch (Exception ex) {
            }
            throw e;
        }
    }

	/**
	 * Logs each node with a prefix that gains one dot per level, along with its user object, its
	 * row and the node on the following row; a node with a null user object is reported as such
	 * instead.
	 */
	public void debugTree(DefaultMutableTreeNode node, String pre) {
		if (node != null) {
			if (node.getUserObject() == null) {
				Log.debug(this, pre + node.getClass().getSimpleName() + " Found Node with NULL User object : " + Arrays.toString(node.getPath()));
			} else if (node instanceof PaceDefaultTreeNode<?>) {
				Log.debug(this, pre + node.getClass().getSimpleName() + " : " + node + " " + ((PaceDefaultTreeNode<?>) node).getUserObject());
				int row = getRowForPath(new TreePath(node.getPath()));
				Log.debug(this, pre + " Row is :" + row);
				// getRowForPath returns -1 for a node that is not shown, in which case this looks
				// up row 0.
				TreePath treePath = getPathForRow(row + 1);
				Log.debug(this, pre + " Path next row " + (treePath == null ? "Path is null" : treePath.getLastPathComponent()));
			}
			Enumeration<?> e = node.children();
			while (e.hasMoreElements()) {
				Object obj = e.nextElement();
				if (obj instanceof DefaultMutableTreeNode) {
					debugTree((DefaultMutableTreeNode) obj, pre + ".");
				} else {
					Log.debug(this, pre + node.getClass().getSimpleName() + " Found NONE DEFAULT MUTABLE TREE NODE CHILD : " + Arrays.toString(node.getPath()));
				}
			}
		} else {
			Log.debug(this, pre + "Node is null");
		}
	}

	public void expandAll(boolean expand) {
		// The model root must be a TreeNode, or this cast fails.
		TreeNode root = (TreeNode) getModel().getRoot();

		// Traverse tree from root
		expandAll(new TreePath(root), expand);
	}

	/**
	 * Recurses over all descendants, including collapsed ones, because it walks the model rather
	 * than the visible rows; leaves also get expandPath, which has no effect on a leaf.
	 */
	private void expandAll(TreePath parent, boolean expand) {
		// Traverse children
		TreeNode node = (TreeNode) parent.getLastPathComponent();
		if (node.getChildCount() >= 0) {
			for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
				TreeNode n = (TreeNode) e.nextElement();
				TreePath path = parent.pathByAddingChild(n);
				expandAll(path, expand);
			}
		}

		// Expansion or collapse must be done bottom-up
		if (expand) {
			expandPath(parent);
		} else {
			collapsePath(parent);
		}
	}
}
