package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.gui.model.GuiSelection;

/**
 * TabInfo.requestFocus treats a null result as a failure to focus.
 */
public interface TabOpener {
	/**
	 * 
	 * @param object object associated with the tab obtained
	 * @return the tab opened for the object
	 */
	<T> ApplicationTab<?> openTab(GuiSelection<T> object);
}
