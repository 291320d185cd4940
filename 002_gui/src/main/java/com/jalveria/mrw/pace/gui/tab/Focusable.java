package com.jalveria.mrw.pace.gui.tab;

/**
 * An interface that is implemented by components with components (fields or tables) that can request the focus.
 */
public interface Focusable {
	/**
	 * Try to request focus on the field with the given name.
	 * @param property the name of the field or component
	 * @return <code>true</code> if the focus has been attached to the field. <code>false</code> if the field could not be focused upon either
	 *         because the field does not exist or there is no component upon which to focus (p.ex. it is not yet there).
	 */
	boolean requestFocus(String property);

}
