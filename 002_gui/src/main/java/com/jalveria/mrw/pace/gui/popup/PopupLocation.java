/*
 * Places a popup can be opened from, passed to BasicPaceItemFilter by the constructors of
 * PopupAction.
 */
package com.jalveria.mrw.pace.gui.popup;

public enum PopupLocation {
	IN_PACE_TREE, IN_PACE_TABS
}
