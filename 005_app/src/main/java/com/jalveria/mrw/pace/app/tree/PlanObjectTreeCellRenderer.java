/*
 * Renders a tree node by first letting the situation-state renderer style the cell. It then
 * replaces the text with the node's resource label, followed by the selected object's name when
 * that name is meaningful.
 */
package com.jalveria.mrw.pace.app.tree;

import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.tree.SituationStatableTreeCellRenderer;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;

import javax.swing.JTree;

import org.apache.commons.lang.StringUtils;

/**
 * Shows a node of the start's objects as its label followed by the object's name, with the state
 * of situation statable objects.
 */
public class PlanObjectTreeCellRenderer extends SituationStatableTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) {
		Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof PaceDefaultTreeNode<?>) {
			PaceDefaultTreeNode<?> node = (PaceDefaultTreeNode<?>) value;
			setName(node.getName());
			String label = ResourceUtil.getLabel(node.getName());
			Object object = node.getUserObject() == null ? null : node.getSelectionObject();
			String name = object == null ? null : object.toString();
			// A toString that starts with the class name counts as having no name, so only the
			// label is shown; label Task with name Design gives Task: Design.
			setText(StringUtils.isBlank(name) || name.startsWith(object.getClass().getName()) ? label : label + ": " + name);
		}
		return component;
	}
}
