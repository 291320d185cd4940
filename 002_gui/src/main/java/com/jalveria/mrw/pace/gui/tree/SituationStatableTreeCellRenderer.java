package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.gui.ApplicationIconsFactory;
import com.jalveria.mrw.pace.gui.util.OverlayableStyledTreeRenderer;
import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.JTree;

/**
 * Renders nodes of situation statable objects with their state, as the tables do: an overlay icon for ADDED and
 * CHANGED, the "removed" foreground for REMOVED; the overlayable is then returned. Other nodes are rendered plainly
 * and this label itself is returned, so subclasses can tell the two apart.
 */
public class SituationStatableTreeCellRenderer extends OverlayableStyledTreeRenderer {

	private static final long serialVersionUID = 1L;

	private final JLabel newOverlayIcon;
	private final JLabel changedOverlayIcon;

	public SituationStatableTreeCellRenderer() {
		newOverlayIcon = new JLabel(ApplicationIconsFactory.getImageIcon(ApplicationIconsFactory.ApplicationIcon.SITUATION_NEW_OVERLAY));
		newOverlayIcon.setVisible(false);
		overlayable.addOverlayComponent(newOverlayIcon, SwingConstants.SOUTH_WEST);
		changedOverlayIcon = new JLabel(ApplicationIconsFactory.getImageIcon(ApplicationIconsFactory.ApplicationIcon.SITUATION_CHANGED_OVERLAY));
		changedOverlayIcon.setVisible(false);
		overlayable.addOverlayComponent(changedOverlayIcon, SwingConstants.SOUTH_WEST);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// One renderer draws every row, so the overlays are reset each time.
		newOverlayIcon.setVisible(false);
		changedOverlayIcon.setVisible(false);
		Object object = value instanceof PaceDefaultTreeNode<?> ? ((PaceDefaultTreeNode<?>) value).getSelectionObject() : null;
		SituationState state = object instanceof SituationStatable ? ((SituationStatable) object).getState() : null;
		if (component != this || state == null || state == SituationState.UNCHANGED) {
			return component;
		}
		if (state == SituationState.REMOVED) {
			setForeground(PaceColor.getColor(sel ? PaceColor.SITUATION_STATE_REMOVED_SELECTION_FOREGROUND
					: PaceColor.SITUATION_STATE_REMOVED_FOREGROUND));
		} else {
			newOverlayIcon.setVisible(state == SituationState.ADDED);
			changedOverlayIcon.setVisible(state == SituationState.CHANGED);
		}
		// A plain row hands this label to the tree's renderer pane, which takes it out of the overlayable.
		overlayable.setActualComponent(this);
		return overlayable;
	}
}
