package com.jalveria.mrw.pace.gui.util;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Component UI delegate for vertical repeatable background image.
 * 
 *
 */
public class VRepeatingIconUI extends BasicLabelUI {
	/**
	 * Line height that separates each icon repetition area.
	 */
	private int lineHeight;

	/**
	 * @param lineHeight height of the desired line between icon repetitions
	 */
	public VRepeatingIconUI(int lineHeight) {
		// super.paint is never called, so the label's text is not drawn; only the icon is painted.
		super();
		this.lineHeight = lineHeight;
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		JLabel label = (JLabel) c;
		boolean print = true;
		
		if (label.getIcon() != null) {
		  // draw first image at top line of box
		  int y = (lineHeight - label.getIcon().getIconHeight()) / 2;
		  // The first icon is always painted; further icons are painted only while the line's
		  // midpoint is above the label's bottom edge.
		  while (print || (y + (lineHeight / 2)) < label.getHeight()) {
			label.getIcon().paintIcon(c, g, 0, y);
			y += lineHeight;
			print = false;
		  }
		}
	}
}
