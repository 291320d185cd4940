/*
 * Maps source objects to their copies in a HashMap keyed by the sources' equals and hashCode; get
 * yields null for an unrecorded source, so contains tells that apart from a null destination
 * stored with put.
 */
package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.model.AbstractPaceObject;

import java.util.HashMap;
import java.util.Map;

public class PaceObjectCopyContext {

	private Map<AbstractPaceObject, AbstractPaceObject> context = new HashMap<AbstractPaceObject, AbstractPaceObject>();
	
	public <T extends AbstractPaceObject> void put(T source, T destination) {
		context.put(source, destination);
	}
	
	public <T extends AbstractPaceObject> T get(T source) {
		return (T) context.get(source);
	}
	
	public <T extends AbstractPaceObject> boolean contains(T source) {
		return context.containsKey(source);
	}
	
	public void clear() {
		context.clear();
	}
}
