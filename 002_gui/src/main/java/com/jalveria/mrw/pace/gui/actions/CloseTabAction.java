/*
 * Closes the tab given as the event source when it is an ApplicationTab; otherwise it calls the
 * tab container's no-argument closeTab. Does nothing when the frame has no tab container.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.tab.ApplicationTab;

import java.awt.event.ActionEvent;

public class CloseTabAction extends DefaultPaceAction {

	private static final long serialVersionUID = 1L;

	public CloseTabAction() {
		super("action.tab.close");
	}

	public void actionPerformed(ActionEvent event) {
		if (AbstractApplicationFrame.instance().getTabs() != null) {
			if (event.getSource() instanceof ApplicationTab<?>) {
				ApplicationTab<?> tab = (ApplicationTab<?>) event.getSource();
				AbstractApplicationFrame.instance().getTabs().closeTab(tab);
			} else {
				AbstractApplicationFrame.instance().getTabs().closeTab();
			}
		}
	}

}
