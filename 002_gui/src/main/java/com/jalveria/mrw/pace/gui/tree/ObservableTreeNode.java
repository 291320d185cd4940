/*
 * Mirrors a bean's property changes into a Swing tree: the node listens to its selected object
 * and, on each change, marks the root file dirty and notifies the tree model on the event dispatch
 * thread.
 */
package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.model.GuiSelection;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class ObservableTreeNode<T> extends PaceDefaultTreeNode<T> implements PropertyChangeListener {
	private static final long serialVersionUID = 1L;
	protected final PaceTreeModel treeModel;

	public ObservableTreeNode(final PaceTreeModel treeModel, final GuiSelection<T> gui) {
		this(treeModel, gui, AbstractApplication.instance().getApplicationCode() + ".tree."
				+ gui.getObject().getClass().getSimpleName().toLowerCase());
	}

	public ObservableTreeNode(final PaceTreeModel treeModel, final GuiSelection<T> gui, final String menuCode) {
		this.treeModel = treeModel;
		// The selected object must be a JavaBean, or the listener registration below fails with a
		// cast error.
		setUserObject(gui);
		((JavaBean) gui.getObject()).addPropertyChangeListener(this);
		setName(menuCode);
	}

	@Override
	public void propertyChange(final PropertyChangeEvent evt) {
		// check whether thread is interface thread (EDT), when not : use runnable
		if (SwingUtilities.isEventDispatchThread()) {
			nodeChanged();
		} else {
			// Events fired off the event dispatch thread are queued, so the model is only touched
			// from Swing's thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					nodeChanged();
				}

			});
		}
	}

	private void nodeChanged() {
		// A queued update can run after cleanup, when the user object is already null, so cleaned
		// nodes are skipped.
		if (!isCleaned()) {
			setRootFileDirty();
			treeModel.nodeChanged(this);
		}
	}

	@Override
	public void cleanupAndDisconnect() {
		if (getUserObject() != null && getUserObject().getObject() != null) {
			((JavaBean) getUserObject().getObject()).removePropertyChangeListener(this);
		}
		// Runs after the listener is removed because the base cleanup sets the user object to
		// null, after which the bean could no longer be reached.
		super.cleanupAndDisconnect();
	}

}
