/*
 * Renders object property nodes as a styled label inside an overlay panel that carries two hidden
 * icons, error and warning, on its west side. For each such node the label is renamed after the
 * node's message and set up again from resources. At most one icon is shown: error when the node
 * is in error, warning when its value is null and it is not in error.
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

public class ObjectPropertyNodeTreeCellRenderer extends OverlayableStyledTreeRenderer {

	private static final long serialVersionUID = 1L;

	private DefaultOverlayable overlayable = null;
	private JLabel errorIcon = null;
	private JLabel warningIcon = null;

	public ObjectPropertyNodeTreeCellRenderer() {

		this.overlayable = new DefaultOverlayable(this);
		this.overlayable.setOverlayLocationInsets(new Insets(0, 10, 0, 5));
		this.overlayable.setOpaque(false);

		this.errorIcon = new JLabel(ApplicationIconsFactory
				.getImageIcon(ApplicationIconsFactory.ApplicationIcon.ERROR));
		this.errorIcon.setToolTipText(ResourceHelper
				.getMessage("file.tree.error"));
		this.errorIcon.setVisible(false);
		this.overlayable.addOverlayComponent(this.errorIcon, SwingConstants.WEST);

		this.warningIcon = new JLabel(
				ApplicationIconsFactory.getImageIcon(ApplicationIconsFactory.ApplicationIcon.WARNING));
		this.warningIcon.setToolTipText(ResourceHelper
				.getMessage("file.tree.warning"));
		this.warningIcon.setVisible(false);
		this.overlayable.addOverlayComponent(this.warningIcon, SwingConstants.WEST);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		Component component = super.getTreeCellRendererComponent(tree, value, sel,
				expanded, leaf, row, hasFocus);
		if (value instanceof ObjectPropertyTreeNode && component == this) {

			ObjectPropertyTreeNode vmNode = (ObjectPropertyTreeNode) value;
			if (vmNode.getUserObject() != null) {
				// The name is set before initComponent so that the component reaches it under this
				// node's message.
				setName(vmNode.getMessage());
			}
			ResourceUtil.initComponent(this);

			// For other values neither icon's visibility is touched, so each stays as the last
			// matching node left it.
			this.warningIcon.setVisible(vmNode.getValue() == null
					&& !vmNode.isInError());
			this.errorIcon.setVisible(vmNode.isInError());

		}
		return this.overlayable;
	}

}
