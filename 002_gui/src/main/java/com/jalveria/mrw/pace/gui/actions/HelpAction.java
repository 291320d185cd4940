/*
 * Opens help for whatever holds focus in the main frame. For a tree, it uses the help id of the
 * selected PaceDefaultTreeNode's name; for a tabbed pane, it uses the selected tab; otherwise it
 * uses the focused component. If no id is found, it walks up the parent chain until one has a help
 * id. With no focus owner, it shows help with a null id.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.util.Log;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JTabbedPane;
import javax.swing.JTree;

public class HelpAction extends DefaultPaceAction {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 */
	public HelpAction() {
		super("action.help");
	}

	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent event) {
		String name = null;
		// The frame's focus owner is null while another window (the help) has the focus.
		Component focusOwner = AbstractApplicationFrame.instance().getMostRecentFocusOwner();
		if (focusOwner == null) {
			AbstractApplicationFrame.instance().getHelp().showHelp(null);
			return;
		}

		Component parent = focusOwner.getParent();
		// for trees, show the help of the object it selects
		if (focusOwner instanceof JTree) {
			if (((JTree) focusOwner).getSelectionPath() != null) {
				Object objTree = ((JTree) focusOwner).getSelectionPath().getLastPathComponent();
				if (objTree instanceof PaceDefaultTreeNode) {
					name = AbstractApplicationFrame.instance().getHelp().getHelpId(((PaceDefaultTreeNode) objTree).getName());
				}
			}
			// Starting the parent walk at the tree itself means that, when the node gives no id,
			// the tree and then its ancestors are tried.
			parent = focusOwner;
		}
		// for tabbedpanes, show the selected tab
		if (focusOwner instanceof JTabbedPane) {
			if (((JTabbedPane) focusOwner).getSelectedComponent() != null) {
				focusOwner = ((JTabbedPane) focusOwner).getSelectedComponent();
			}
			// The walk starts from the selected tab component, so its own ancestors, including the
			// tabbed pane, are tried next.
			parent = focusOwner;
		}

		if (name == null) {
			name = AbstractApplicationFrame.instance().getHelp().getHelpId(focusOwner);
		}

		// Stops at the first component with a help id or at the top of the hierarchy; if none has
		// one, name stays null and help is shown with a null id.
		while (name == null && parent != null) {
			focusOwner = parent;
			name = AbstractApplicationFrame.instance().getHelp().getHelpId(focusOwner);
			parent = focusOwner.getParent();
		}

		Log.debug(this, "Help for :" + focusOwner.getName() + " " + focusOwner.getClass().getName() + " " + name);
		AbstractApplicationFrame.instance().getHelp().showHelp(name);
	}
}
