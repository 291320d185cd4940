/*
 * Renders AbstractValidatorTreeNode rows, marking each with an error or warning icon laid over the
 * label. Both icons start hidden and share the west position of a DefaultOverlayable that wraps
 * this renderer. For each validator node it sets the name and text from the node and shows the
 * error icon when the node's message type is ERROR. Any other message type shows the warning icon.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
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

public class ValidatorFormulaErrorTreeCellRenderer extends
		OverlayableStyledTreeRenderer {

	private static final long serialVersionUID = 1L;

	private DefaultOverlayable overlayable = null;

	private JLabel errorIcon = null;

	private JLabel warningIcon = null;

	public ValidatorFormulaErrorTreeCellRenderer() {
		super();
		this.overlayable = new DefaultOverlayable(this);
		this.overlayable.setOverlayLocationInsets(new Insets(0, 10, 0, 5));
		this.overlayable.setOpaque(false);
		// initialize error and warning icons
		this.errorIcon = new JLabel(ApplicationIconsFactory.getImageIcon(ApplicationIconsFactory.ApplicationIcon.ERROR));
		this.errorIcon.setToolTipText(ResourceHelper.getMessage("file.tree.error"));
		// Both icons sit at WEST, so the per-row toggle below must keep at most one of them
		// visible.
		this.errorIcon.setVisible(false);
		this.overlayable.addOverlayComponent(errorIcon, SwingConstants.WEST);
		this.warningIcon = new JLabel(ApplicationIconsFactory.getImageIcon(ApplicationIconsFactory.ApplicationIcon.WARNING));
		this.warningIcon.setToolTipText(ResourceHelper.getMessage("file.tree.warning"));
		this.warningIcon.setVisible(false);
		this.overlayable.addOverlayComponent(warningIcon, SwingConstants.WEST);
	}

	/**
	 * this renderer will display a validator tree node
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		Component component = super.getTreeCellRendererComponent(tree, value,
				sel, expanded, leaf, row, hasFocus);

		// Rows that are not validator nodes leave the icons as the last validator row set them,
		// because the renderer instance is reused.
		if (value instanceof AbstractValidatorTreeNode
				&& component == this) {
			AbstractValidatorTreeNode vmNode = (AbstractValidatorTreeNode) value;
			this.setName(vmNode.getName());
			ResourceUtil.initComponent(this);
			// Set after ResourceUtil.initComponent, so the node's message is the final text
			// whatever that call assigns.
			this.setText(vmNode.getMessage());
			boolean isError = vmNode.getValidationMessageType().equals(
					ValidationMessageType.ERROR);
			// Exactly one icon is shown: ERROR shows the error icon, and any other type, such as a
			// warning, shows the warning icon.
			this.warningIcon.setVisible(!isError);
			this.errorIcon.setVisible(isError);
		}
		return overlayable;
	}
}
