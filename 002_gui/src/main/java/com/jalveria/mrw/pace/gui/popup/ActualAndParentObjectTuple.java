/*
 * Mutable holder that carries the clicked object, its parent and a variable map as one event
 * source. Any field may be null, and with no equals or hashCode override two holders compare by
 * identity.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap;

public class ActualAndParentObjectTuple {
	private Object actualObject;
	private Object parentObject;
	private VariableMap variableMap;

	public ActualAndParentObjectTuple(Object actual, Object parent,
	    VariableMap variableMap) {
		this.actualObject = actual;
		this.parentObject = parent;
		this.variableMap = variableMap;
	}

	public Object getActualObject() {
		return actualObject;
	}

	public void setActualObject(Object actualObject) {
		this.actualObject = actualObject;
	}

	public Object getParentObject() {
		return parentObject;
	}

	public void setParentObject(Object parentObject) {
		this.parentObject = parentObject;
	}

	public VariableMap getVariableMap() {
		return variableMap;
	}

	public void setVariableMap(VariableMap variableMap) {
		this.variableMap = variableMap;
	}
}
