/*
 * Holds a filter, a user object, its parent and actual objects, and the GUI selection in effect
 * when the item was built. All fields are final. The one rule it adds decides whether the item may
 * be copied.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;

public class PaceItem {
	public final BasicPaceItemFilter filter;
	public final Object userObject;
	public final Object parentObject;
	public final Object actualObject;
	public final GuiSelection<?> currentSelection;
	
	
	public PaceItem(BasicPaceItemFilter filter, Object userObject, Object parentObject,
			Object actualObject, GuiSelection<?> currentSelection) {
		super();
		this.filter = filter;
		this.userObject = userObject;
		this.parentObject = parentObject;
		this.actualObject = actualObject;
		this.currentSelection = currentSelection;
	}

	public boolean isCopyable() {
		// Without a selection the item is always copyable. With one, it is copyable only for an
		// INITIAL situation with a CURRENT_STATE spec. For example, INITIAL with any other spec
		// type returns false.
		if (currentSelection != null) {
			if (currentSelection.getSituationType() == SituationType.INITIAL
					&& currentSelection.getSpecType() == SpecType.CURRENT_STATE) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
}
