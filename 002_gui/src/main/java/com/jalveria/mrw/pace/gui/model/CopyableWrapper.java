/*
 * Declares two operations: listing AbstractPaceObject instances to copy, and returning an altered
 * version of a property map.
 */
package com.jalveria.mrw.pace.gui.model;

import com.jalveria.mrw.pace.model.AbstractPaceObject;

import java.util.List;
import java.util.Map;

public interface CopyableWrapper {
	public List<AbstractPaceObject> getCopyObjects();
	public Map<String, Object> alterProperties(Map<String, Object> properties);
}
