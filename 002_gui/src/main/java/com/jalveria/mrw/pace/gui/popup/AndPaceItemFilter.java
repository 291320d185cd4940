/*
 * Combines filters so an item matches only when every one of them does, stopping at the first
 * rejection; an empty filter list matches every item.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.gui.util.PaceItemFilter;

public class AndPaceItemFilter implements PaceItemFilter {

	private final PaceItemFilter[] filters;

	public AndPaceItemFilter(PaceItemFilter... filters) {
		this.filters = filters;
	}

	public boolean matches(PaceItem item) {
		for (PaceItemFilter filter : filters)
			if (!filter.matches(item))
				return false;
		return true;
	}
}
