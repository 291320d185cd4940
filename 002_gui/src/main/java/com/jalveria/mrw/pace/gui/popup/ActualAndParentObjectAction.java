/*
 * Wraps another action for a popup menu so that, when triggered, it hands the wrapped action the
 * clicked object, its parent and a variable map. These travel bundled as the event source, and the
 * wrapper follows the wrapped action's enabled state through a property change listener.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap;
import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ActualAndParentObjectAction extends DefaultPaceAction
    implements PropertyChangeListener {

	private static final long serialVersionUID = 1L;
	private final DefaultPaceAction newAction;
	private Object actualObject;
	private Object parentObject;
	private VariableMap variableMap;

	public ActualAndParentObjectAction(Object actualObject,
	    Object parentObject, DefaultPaceAction newAction,
	    VariableMap variableMap) {
		super(newAction.getName());
		this.newAction = newAction;
		this.actualObject = actualObject;
		this.parentObject = parentObject;
		this.variableMap = variableMap;
		newAction.addPropertyChangeListener(this);
		ResourceUtil.initAction(this, newAction.getName());
	}

	@Override
	public void cleanupAndDisconnect() {
		// The listener is detached before the wrapped action is torn down, so this wrapper stops
		// following it.
		newAction.removePropertyChangeListener(this);
		newAction.cleanupAndDisconnect();
		super.cleanupAndDisconnect();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// This replaces the source on the incoming event object itself, so the caller's event is
		// changed as well.
		e.setSource(new ActualAndParentObjectTuple(actualObject, parentObject,
		    variableMap));
		newAction.actionPerformed(e);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Any property change on the wrapped action re-reads its enabled state, not only changes
		// to "enabled".
		setEnabled(newAction.isEnabled());
	}
}
