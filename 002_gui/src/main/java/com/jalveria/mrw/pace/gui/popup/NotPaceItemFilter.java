/*
 * Inverts a single filter: an item matches exactly when the wrapped filter rejects it.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.gui.util.PaceItemFilter;

public class NotPaceItemFilter implements PaceItemFilter {

	private PaceItemFilter filter;

	public NotPaceItemFilter(PaceItemFilter filter) {
		this.filter = filter;
	}

	public boolean matches(PaceItem item) {
		return !filter.matches(item);
	}
}
