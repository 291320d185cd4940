package com.jalveria.mrw.pace.gui.tree;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders each node with the renderer registered for the nearest class of its superclass chain; nodes of no
 * registered class (e.g. section headers holding a String) get a default renderer.
 */
public class PaceTreeCellRenderer implements TreeCellRenderer {

	private final Map<Class<?>, TreeCellRenderer> renderers = new HashMap<Class<?>, TreeCellRenderer>();
	private final TreeCellRenderer defaultRenderer = new DefaultTreeCellRenderer();

	public void addTreeCellRenderer(Class<?> nodeClass, TreeCellRenderer renderer) {
		renderers.put(nodeClass, renderer);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		TreeCellRenderer renderer = null;
		for (Class<?> type = value == null ? null : value.getClass(); renderer == null && type != null; type = type.getSuperclass()) {
			renderer = renderers.get(type);
		}
		if (renderer == null) {
			renderer = defaultRenderer;
		}
		return renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
	}
}
