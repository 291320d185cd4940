/*
 * Implemented by objects that can supply the PaceItem they represent.
 */
package com.jalveria.mrw.pace.gui.util;

public interface PaceItemHolder {
	public PaceItem getPaceItem();
}
