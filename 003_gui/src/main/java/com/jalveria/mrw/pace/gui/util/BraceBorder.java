/*
 * Paints a right-facing curly brace in the line colour inside a strip size pixels wide along the
 * component's right edge. The insets reserve only that strip on the right; top, left and bottom
 * are zero. Antialiasing is enabled for the drawing and restored afterwards, and so is the
 * Graphics colour.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.LineBorder;

public class BraceBorder extends LineBorder {

	private static final long serialVersionUID = 1L;

	private final int size;

	private final int halfSize;

	private final int quartSize;

	public BraceBorder(final Color color, final int size) {
		super(color);
		this.size = size;
		// Right shifts divide by 2 and 4, rounding down; with size 16, halfSize is 8 and quartSize
		// is 4.
		this.halfSize = size >> 1;
		this.quartSize = size >> 2;
	}

	public void paintBorder(
			final Component c, 
			final Graphics g, 
			final int x, 
			final int y,
			final int width, 
			final int height) {
		Color oldColor = g.getColor();
		
		// Left edge of the brace strip; all drawing stays within the last size pixels of the given
		// width.
		final int borderLeft = x + width - size;
		final int borderRight = x + width - 1;
		final int yCenter = y + height / 2;
		final int bottom = y + height - 1;

		g.setColor(lineColor);
		
		final Object antialiasing = JideSwingUtilities.setupShapeAntialiasing(g);

		// Top Left
		g.drawArc(borderLeft - halfSize, y, size, size, 0, 90);
		// Bottom Left
		g.drawArc(borderLeft - halfSize, bottom - size, size, size, 0, -90);
		// Vertical
		g.drawLine(borderLeft + halfSize, y + halfSize, borderLeft + halfSize, yCenter - quartSize);
		// The two diagonals start quartSize above and below the vertical centre and meet at the
		// brace's point, on the right edge at mid-height.
		g.drawLine(borderLeft + halfSize, yCenter - quartSize, borderRight, yCenter);
		g.drawLine(borderLeft + halfSize, yCenter + quartSize, borderRight, yCenter);
		g.drawLine(borderLeft + halfSize, yCenter + quartSize, borderLeft + halfSize, bottom - halfSize);

		JideSwingUtilities.restoreShapeAntialiasing(g, antialiasing);
		
		g.setColor(oldColor);
	}

	public Insets getBorderInsets(final Component c) {
		final Insets i = super.getBorderInsets(c);
		i.top = 0;
		i.bottom = 0;
		i.left = 0;
		// Only the right side reserves space, equal to the brace width, so the component's content
		// is not shifted elsewhere.
		i.right = size;
		return i;
	}

	public Insets getBorderInsets(final Component c, Insets insets) {
		insets = super.getBorderInsets(c, insets);
		insets.top = 0;
		insets.bottom = 0;
		insets.left = 0;
		insets.right = size;
		return insets;
	}

}
