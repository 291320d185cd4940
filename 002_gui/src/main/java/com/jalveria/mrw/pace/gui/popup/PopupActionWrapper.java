/*
 * Wraps an action and forwards execution, the actual object, the enabled state and listener
 * registration to it, so reading from or listening on the wrapper reflects the wrapped action.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

public class PopupActionWrapper extends DefaultPaceAction {
	private static final long serialVersionUID = 1L;
	private final DefaultPaceAction wrappedAction;

	public PopupActionWrapper(DefaultPaceAction wrappedAction) {
		super(wrappedAction.getName());
		this.wrappedAction = wrappedAction;
		ResourceUtil.initAction(this, wrappedAction.getName());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		wrappedAction.actionPerformed(e);
	}

	public DefaultPaceAction getWrappedAction() {
		return wrappedAction;
	}

	@Override
	public void setActualObject(Object actualObject) {
		wrappedAction.setActualObject(actualObject);
	}

	@Override
	public Object getActualObject() {
		return wrappedAction.getActualObject();
	}

	@Override
	public boolean isEnabled() {
		// The enabled state is always read from the wrapped action, so the wrapper keeps no
		// separate enabled state of its own.
		return wrappedAction.isEnabled();
	}

	@Override
	public synchronized void addPropertyChangeListener(
	    PropertyChangeListener listener) {
		// Listeners are registered on the wrapped action, so they receive its change events, and
		// removing them through the wrapper removes them there too.
		wrappedAction.addPropertyChangeListener(listener);
	}

	@Override
	public synchronized PropertyChangeListener[] getPropertyChangeListeners() {
		return wrappedAction.getPropertyChangeListeners();
	}

	@Override
	public synchronized void removePropertyChangeListener(
	    PropertyChangeListener listener) {
		wrappedAction.removePropertyChangeListener(listener);
	}
}
