/*
 * Draws comparison tree nodes with an error icon overlaid at the left. The superclass styles the
 * label first, then a comparison node's name selects its resources and its message becomes the
 * text. The overlay host carrying the icon is returned for every value.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.gui.ApplicationIconsFactory;
import com.jalveria.mrw.pace.gui.tree.ComparisonTreeNode;
import com.jalveria.mrw.pace.gui.util.OverlayableStyledTreeRenderer;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.ResourceHelper;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.JTree;

/**
 * Renders a failed comparison with its message and an error icon overlaid.
 */
public class ComparisonNodeTreeCellRenderer extends OverlayableStyledTreeRenderer {

	private static final long serialVersionUID = 1L;

	public ComparisonNodeTreeCellRenderer() {
		super();
		setOverlayLocationInsets(new Insets(0, 10, 0, 5));
		JLabel errorIcon = new JLabel(ApplicationIconsFactory.getImageIcon(ApplicationIconsFactory.ApplicationIcon.ERROR));
		errorIcon.setToolTipText(ResourceHelper.getMessage("file.tree.error"));
		overlayable.addOverlayComponent(errorIcon, SwingConstants.WEST);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Only when the superclass returned this label itself, so the name and text go on the
		// component that is shown.
		if (value instanceof ComparisonTreeNode && component == this) {
			ComparisonTreeNode node = (ComparisonTreeNode) value;
			setName(node.getName());
			// Runs after setName because the resources are looked up by name; setText comes next
			// so the message replaces the resource label.
			ResourceUtil.initComponent(this);
			setText(node.getMessage());
		}
		return overlayable;
	}
}
