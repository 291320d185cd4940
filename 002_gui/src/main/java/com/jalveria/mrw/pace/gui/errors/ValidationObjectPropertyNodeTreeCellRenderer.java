/*
 * Renders ValidationObjectPropertyTreeNode rows with an error icon laid over the label. The
 * renderer wraps itself in a DefaultOverlayable that holds an always-visible error icon at the
 * north-west corner. For each matching node it passes the node's message as the component name and
 * runs ResourceUtil.initComponent on it. The wrapper is what every call returns.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.gui.ApplicationIconsFactory;
import com.jalveria.mrw.pace.gui.util.OverlayableStyledTreeRenderer;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.ResourceHelper;
import com.jidesoft.swing.DefaultOverlayable;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.JTree;

public class ValidationObjectPropertyNodeTreeCellRenderer extends
		OverlayableStyledTreeRenderer {

	private static final long serialVersionUID = 1L;

	private DefaultOverlayable overlayable = null;

	private JLabel errorIcon = null;

	public ValidationObjectPropertyNodeTreeCellRenderer() {
		super();
		this.overlayable = new DefaultOverlayable(this);
		// The insets shift the overlaid icon relative to the label, and the transparent wrapper
		// keeps the tree's row background visible.
		this.overlayable.setOverlayLocationInsets(new Insets(0, 10, 0, 5));
		this.overlayable.setOpaque(false);
		// initialize error icon
		this.errorIcon = new JLabel(ApplicationIconsFactory.getImageIcon(ApplicationIconsFactory.ApplicationIcon.ERROR));
		this.errorIcon.setToolTipText(ResourceHelper.getMessage("file.tree.error"));
		this.errorIcon.setVisible(true);
		this.overlayable.addOverlayComponent(errorIcon, SwingConstants.NORTH_WEST);
	}

	/**
	 * this renderer will display a validation object property tree node
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		Component component = super.getTreeCellRendererComponent(tree, value,
				sel, expanded, leaf, row, hasFocus);

		// Only customises when the superclass returned this renderer itself; any other component
		// is left untouched.
		if (value instanceof ValidationObjectPropertyTreeNode && component == this) {
			ValidationObjectPropertyTreeNode vmNode = (ValidationObjectPropertyTreeNode) value;
			if (vmNode.getUserObject() != null) {
				// When the user object is null the name from the previously rendered row stays,
				// since Swing reuses one renderer for all rows.
				this.setName(vmNode.getMessage());
			}
			ResourceUtil.initComponent(this);
			this.errorIcon.setVisible(true);
		}
		// The wrapper is returned in all cases, so the icon layer is painted with the row.
		return overlayable;
	}
}
