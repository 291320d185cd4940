/*
 * Action that opens a new tab in the application frame's tab set, and does nothing while the frame
 * or its tabs do not exist yet.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;

import java.awt.event.ActionEvent;

public class NewTabAction extends DefaultPaceAction {

	private static final long serialVersionUID = 1L;

	public NewTabAction() {
		super("action.tab.new");
	}

	public void actionPerformed(ActionEvent arg0) {
		if (AbstractApplicationFrame.instance()!=null && AbstractApplicationFrame.instance().getTabs()!=null) {
			AbstractApplicationFrame.instance().getTabs().newTab();
		}
	}

}
