/*
 * Renders file nodes in a tree with a "changed" icon overlaid at the north-west while the file is
 * dirty. The text shows the file's name followed by its file name in parentheses.
 */
package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.ApplicationIconsFactory;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.ResourceHelper;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTree;

import org.apache.commons.lang.StringUtils;
import javax.swing.SwingConstants;

public class FileTreeCellRenderer extends SituationStatableTreeCellRenderer
{
	private static final long serialVersionUID = 1L;
	private JLabel dirtyIcon = null;
	
	public FileTreeCellRenderer() {
		dirtyIcon = new JLabel(ApplicationIconsFactory.getImageIcon(ApplicationIconsFactory.ApplicationIcon.CHANGED));
		dirtyIcon.setToolTipText(ResourceHelper.getMessage("file.tree.isdirty"));
		dirtyIcon.setVisible(false);
		overlayable.addOverlayComponent(dirtyIcon, SwingConstants.NORTH_WEST);
		setOverlayLocationInsets(new Insets(0, 0, 0, 5));
		setName(AbstractApplication.instance().getApplicationCode() + ".tree.file");
		ResourceUtil.initComponent(this);
		overlayable.setName(AbstractApplication.instance().getApplicationCode() + ".tree.file.overlay");
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		Component component = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// The renderer is reused for every row, so the icon is hidden first and shown again only
		// for a dirty file node.
		dirtyIcon.setVisible(false);
		// Only applies when the superclass rendered with this component itself.
		if(value instanceof FileTreeNode<?> && component == this) {
			@SuppressWarnings("unchecked")
			FileTreeNode<AbstractFile> fileTreeNode = (FileTreeNode<AbstractFile>) value;
			AbstractFile file = fileTreeNode.getSelectionObject();
			
			dirtyIcon.setVisible(fileTreeNode.isDirty());

			ResourceUtil.initComponent(this);
			
			// A name "A" with file name "a.x" gives "A(a.x)". Without a file name the trimmed name
			// is shown, and a null name becomes empty.
			if(file.getFileName() != null) {
				setText(file.getName() + "(" + file.getFileName() + ")");
			}
			else {
				setText(StringUtils.trimToEmpty(file.getName()));
			}
		}
		// The overlay container is returned for every value, so the icon layer is painted together
		// with the cell.
		return overlayable;
	}
}
