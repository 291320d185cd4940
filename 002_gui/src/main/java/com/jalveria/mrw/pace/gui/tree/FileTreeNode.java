package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.AbstractFile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.lang.ObjectUtils;

/**
 * <p>This Tree Node represents a file and refreshes itself when the dirty state of the file changes.</p>
 *
 * @param <T> Type of the file this tree node represents.
 */
public abstract class FileTreeNode<T extends AbstractFile> extends ObservableTreeNode<T> {
	
	private static final long serialVersionUID = 1L;
	private FileGuiData guiData;
 	/**
 	 * The same listener instance is added in the constructor and removed in cleanupAndDisconnect.
 	 */
 	private PropertyChangeListener dirtyListener = new DirtyListener();
	
 	/**
 	 * <p>Creates and initiates this tree node. The given selection object is placed in the user object.</p>
 	 *
 	 * @param userData the selection shown by this node.
 	 */
	public FileTreeNode(PaceTreeModel treeModel, GuiSelection<T> userData) {
		super(treeModel, userData);
		setName("pace.tree.file");
		// The gui data belongs to this node's root file. Its dirty flag drives both isDirty and
		// the repaint.
		guiData = FileGuiDataFactory.getInstance().get(getRootFile());
 		((JavaBean)guiData).addPropertyChangeListener("dirty", dirtyListener);
	}

	/**
	 * Detaches from the gui data before the superclass cleanup runs.
	 */
	@Override
	public void cleanupAndDisconnect() {
		((JavaBean)guiData).removePropertyChangeListener("dirty", dirtyListener);
		super.cleanupAndDisconnect();
	}
	
	public boolean isDirty() {
		return guiData.isDirty();
	}

	private final class DirtyListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Redraws this node so the renderer picks up the new dirty state.
			treeModel.nodeChanged(FileTreeNode.this);
		}
	}

	/**
	 * Returns the index of the first child whose selection object equals the given object,
	 * comparing null-safely, or -1 when none matches. Children of other types are skipped but
	 * still counted.
	 */
	protected int getIndexOfChildNodeFor(Object object) {
		int childIdx = 0;
		for (Object child : children) {
			if(child instanceof PaceDefaultTreeNode<?> && ObjectUtils.equals(((PaceDefaultTreeNode<?>) child).getSelectionObject(), object)) {
				return childIdx;
			}
			childIdx++;
		}
		return -1;
	}
}
