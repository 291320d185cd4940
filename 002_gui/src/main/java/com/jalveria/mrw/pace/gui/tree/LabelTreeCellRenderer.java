package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.gui.util.OverlayableStyledTreeRenderer;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;

import javax.swing.JTree;

/**
 * Renders a pace tree node by its name: label, icon and tooltip come from the resources of that name (e.g.
 * "&lt;code&gt;.errors.calculation.busy" or "&lt;code&gt;.tree.items").
 */
public class LabelTreeCellRenderer extends OverlayableStyledTreeRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof PaceDefaultTreeNode<?> && component == this) {
			setName(((PaceDefaultTreeNode<?>) value).getName());
			ResourceUtil.initComponent(this);
		}
		return component;
	}
}
