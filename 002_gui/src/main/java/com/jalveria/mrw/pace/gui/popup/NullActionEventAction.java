/*
 * Wraps an action so that triggering it calls the wrapped action with a null event, dropping the
 * original event and its source.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.event.ActionEvent;

public class NullActionEventAction extends DefaultPaceAction {

	private static final long serialVersionUID = 1L;
	private final DefaultPaceAction action;

	public NullActionEventAction(DefaultPaceAction action) {
		super(action.getName());
		this.action = action;
		ResourceUtil.initAction(this, action.getName());
		// The enabled state is copied once here; later changes to the wrapped action are not
		// followed.
		setEnabled(action.isEnabled());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		action.actionPerformed(null);
	}
}
