/*
 * Closes every open tab, and keeps itself enabled only while the frame's tab list is non-empty by
 * listening to that list once setup has run. cleanupAndDisconnect removes the listener again, so
 * it should follow a matching setup.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;

import java.awt.event.ActionEvent;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class CloseAllTabAction extends DefaultPaceAction implements ListDataListener {

	private static final long serialVersionUID = 1L;

	public CloseAllTabAction() {
		super("action.tab.closeAll");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setup() {
		super.setup();
		AbstractApplicationFrame.instance().getTabs().getTabs().addListDataListener(this);
		// Sets the initial state, because the listener only reacts to later additions and
		// removals.
		resetEnabled();
	}
	
	public void actionPerformed(ActionEvent event) {
		AbstractApplicationFrame.instance().getTabs().closeAllTabs(false);
	}

	private void resetEnabled() {
		setEnabled(AbstractApplicationFrame.instance().getTabs().getTabs().size() > 0);
	}

	/**
	 * Changes to a tab's contents do not change the list size, so the enabled state is left alone.
	 */
	public void contentsChanged(ListDataEvent event) {
		
	}

	public void intervalAdded(ListDataEvent event) {
		resetEnabled();
	}

	public void intervalRemoved(ListDataEvent event) {
		resetEnabled();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void cleanupAndDisconnect() {
		AbstractApplicationFrame.instance().getTabs().getTabs().removeListDataListener(this);
		super.cleanupAndDisconnect();
	}

}
