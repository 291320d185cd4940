package com.jalveria.mrw.pace.util;

/**
 * Defines a components that can cleanup and disconnect itself from
 * it's dependencies.
 */
public interface Disposable {

	/**
	 * Cleans up the object and disconnect it from other objects.
	 */
	public void cleanupAndDisconnect();
}
