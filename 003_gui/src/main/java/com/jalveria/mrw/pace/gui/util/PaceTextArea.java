/*
 * Text area whose column width, used to turn a column count into pixels, is the width of a
 * configurable character (default 'm') in the current font. The width is cached, with 0 meaning
 * not yet measured, until the font or that character changes.
 */
package com.jalveria.mrw.pace.gui.util;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JTextArea;

public class PaceTextArea extends JTextArea {
	private static final long serialVersionUID = 1L;

	private int columnWidth;
	private char columnWidthChar = 'm';

	@Override
	protected int getColumnWidth() {
		if(columnWidth == 0) {
			final FontMetrics fontMetrics = getFontMetrics(getFont());

			columnWidth = fontMetrics.charWidth(columnWidthChar);
		}
		return columnWidth;
	}

	@Override
	public void setFont(final Font f) {
		super.setFont(f);
		columnWidth = 0;
	}

	public char getColumnWidthChar() {
		return columnWidthChar;
	}

	public void setColumnWidthChar(final char columnWidthChar) {
		columnWidth = 0;
		this.columnWidthChar = columnWidthChar;
	}

}
