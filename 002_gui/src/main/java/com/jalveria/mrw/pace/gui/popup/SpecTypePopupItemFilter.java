/*
 * Filter that matches items whose current selection has a given spec type. The constructor is
 * private, so the shared CURRENT_STATE instance is the only one this class creates.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.mrw.pace.gui.util.AbstractPaceItemFilter;
import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.gui.util.PaceItemFilter;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.util.EnumUtil;

public class SpecTypePopupItemFilter extends AbstractPaceItemFilter {

	public static final PaceItemFilter CURRENT_STATE = new SpecTypePopupItemFilter(
	    SpecType.CURRENT_STATE);
	private SpecType specType;

	private SpecTypePopupItemFilter(SpecType specType) {
		this.specType = specType;
	}

	public boolean matches(PaceItem item) {
		return EnumUtil.equalsOneOf(item.currentSelection.getSpecType(), specType);
	}
}
