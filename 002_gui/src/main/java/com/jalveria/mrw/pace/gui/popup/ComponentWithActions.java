/*
 * Contract for components that expose their actions as pairs of text and Action.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.util.Tuple;

import java.util.List;

import javax.swing.Action;

public interface ComponentWithActions {

	List<Tuple<String, Action>> getActions();
}
