package com.jalveria.mrw.pace.gui.util;

import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.OverlayableUtils;
import com.jidesoft.tree.StyledTreeCellRenderer;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.UIManager;

/**
 * Extended {@link StyledTreeCellRenderer} that can display Overlayables.
 * 
 */
public class OverlayableStyledTreeRenderer extends StyledTreeCellRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * Delegation to the DefaultOverlayable implementation.
     */
    protected final DefaultOverlayable overlayable = new DefaultOverlayable(
	    this);

    /**
     * Default Constructor.
     */
    public OverlayableStyledTreeRenderer() {
	// Takes the look-and-feel "Tree.font" so cells match the tree, and gives the overlay the same
	// font.
	overlayable.setOpaque(false);
	setFont((Font) UIManager.getLookAndFeelDefaults().get("Tree.font"));
	overlayable.setFont(getFont());
    }

    /**
     * Set the new overlay location insets. The new overlay position insets will
     * be max of the old one and the new one so that other cells which may have
     * taller size will not be clipped.
     * 
     * @param insets
     *            the new insets.
     */
    protected void setOverlayLocationInsets(Insets insets) {
	Insets oldInsets = overlayable.getOverlayLocationInsets();
	// Insets only ever grow, side by side. With an old top of 2, a new top of 5 gives 5, and a
	// later 3 keeps 5.
	overlayable.setOverlayLocationInsets(new Insets(Math.max(insets.top,
		oldInsets.top), Math.max(insets.left, oldInsets.left), Math.max(
		insets.bottom, oldInsets.bottom), Math.max(insets.right,
		oldInsets.right)));
    }

    /**
     * Override to invoke the OverlayableUtils.repaintOverlayable()
     */
    @Override
    public void repaint(long tm, int x, int y, int width, int height) {
	// The renderer is repainted first, then its overlay components, so overlays are drawn over
	// fresh cell content.
	super.repaint(tm, x, y, width, height);

	// Also repaint the overlay components.
	OverlayableUtils.repaintOverlayable(this);
    }
}
