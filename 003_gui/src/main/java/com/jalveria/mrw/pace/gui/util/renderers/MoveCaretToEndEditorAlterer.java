package com.jalveria.mrw.pace.gui.util.renderers;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Specifies an alterer that cares to move the caret
 * to the end of a text field as soon as a cell 
 * editor appears.
 * 
 *
 */
public class MoveCaretToEndEditorAlterer implements JTableRendererComponentAlterer {
	@Override
	public Component alterComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			boolean isEditor, int row, int column, Component component) {
		
		// Renderer calls and non-text components pass through unchanged; for example, the text
		// "123" puts the caret at 3, after the last character.
		if (isEditor && component instanceof JTextField) {
			((JTextField) component).setCaretPosition(((JTextField) component).getText().length());
		}
		
		return component;
	}
}
