package com.jalveria.mrw.pace.gui.util.renderers;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Specifies an interface to alter table renderer and editor components.
 * 
 * <p>
 * Most typical scenario is to alter borders and alignment.
 * 
 *
 */
public interface JTableRendererComponentAlterer {
	/**
	 * Returns the component to display, either the given one or a replacement; isEditor separates
	 * editor calls from renderer calls.
	 */
	public Component alterComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, boolean isEditor, int row, int column, Component component);
}
