/*
 * Renders formula error nodes with the message they computed, wrapped in an overlay panel so
 * overlay components can be drawn around the cell.
 */
package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.gui.util.OverlayableStyledTreeRenderer;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jidesoft.swing.DefaultOverlayable;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JTree;

public class FormulaErrorTreeCellRenderer extends OverlayableStyledTreeRenderer {

	private static final long serialVersionUID = 1L;

	private DefaultOverlayable overlayable = null;

	public FormulaErrorTreeCellRenderer() {
		this.overlayable = new DefaultOverlayable(this);
		this.overlayable.setOverlayLocationInsets(new Insets(0, 2, 0, 5));
		this.overlayable.setOpaque(false);
		setName("pace.errors.error");
		ResourceUtil.initComponent(this);
		this.overlayable.setName("pace.errors.error.overlay");
		
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		Component component = super.getTreeCellRendererComponent(tree, value, sel,
				expanded, leaf, row, hasFocus);
		// When the styled renderer returns another component, or the value is not a formula error
		// node, this label gets an Error prefix plus the value's text; the wrapper is returned in
		// every case.
		if (value instanceof FormulaErrorTreeNode && component == this) {
			setText(((FormulaErrorTreeNode) value).getMessage());
		} else {
			setText("Error : " + value);
		}
		return overlayable;
	}

}
