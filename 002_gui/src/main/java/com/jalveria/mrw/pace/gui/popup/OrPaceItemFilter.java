/*
 * Combines filters so an item matches when any one of them does, stopping at the first match; an
 * empty filter list matches nothing.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.gui.util.PaceItemFilter;

public class OrPaceItemFilter implements PaceItemFilter {

	private PaceItemFilter[] filters;

	public OrPaceItemFilter(PaceItemFilter... filters) {
		this.filters = filters;
	}

	public boolean matches(PaceItem item) {
		for (PaceItemFilter filter : filters)
			if (filter.matches(item))
				return true;
		return false;
	}
}
