/*
 * A predicate that decides whether a PaceItem passes a filter.
 */
package com.jalveria.mrw.pace.gui.util;

public interface PaceItemFilter {

	public boolean matches(PaceItem item);
}
