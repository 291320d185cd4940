/*
 * Common contract for paste strategies; doPaste reports whether the object was pasted.
 */
package com.jalveria.mrw.pace.gui.transfer;

import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.model.AbstractPaceObject;

public interface PasteTarget {
	boolean doPaste(Object target, AbstractPaceObject pasteObject, PaceItem clickedItem);
}
