/*
 * Label UI that hands every operation to the look and feel's previous label UI, whose class is
 * named under "LabelUI.old" in the defaults. It changes only update: a disabled label with a fully
 * transparent background is painted with the combo box background colour, and then its own
 * background is put back. createUI returns one shared instance for all labels.
 */
package com.jalveria.mrw.pace.gui.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.accessibility.Accessible;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Enables colors of disabled labels to be copied from disabled comboboxes.
 * 
 */
public class PaceAqualLabelUI extends BasicLabelUI {

	/**
	 * Shared by every label, together with the single delegate it holds.
	 */
	private static PaceAqualLabelUI INSTANCE;
	private LabelUI defaultLabelUI;
	private Color defaultBgColor;

	public PaceAqualLabelUI() {
		String labelUIClassName = (String) UIManager.getLookAndFeelDefaults()
				.get("LabelUI.old");
		try {
			// The delegate is loaded and created by reflection. Failures to find, create or access
			// the class are rethrown unchecked, so createUI fails with them.
			Class<?> clazz = Class.forName(labelUIClassName);
			defaultLabelUI = (LabelUI) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}

		Color bgColor = UIManager.getLookAndFeelDefaults().getColor(
				"ComboBox.background");
		// Only red, green and blue are copied, so the stored colour is fully opaque even if the
		// combo box colour was translucent.
		this.defaultBgColor = new Color(bgColor.getRed(), bgColor.getGreen(),
				bgColor.getBlue());
	}

	public static ComponentUI createUI(JComponent c) {
		if (null == INSTANCE)
			INSTANCE = new PaceAqualLabelUI();
		return INSTANCE;
	}

	@Override
	public void installUI(JComponent c) {
		this.defaultLabelUI.installUI(c);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		this.defaultLabelUI.paint(g, c);
	}

	@Override
	public Dimension getMaximumSize(JComponent c) {
		return this.defaultLabelUI.getMaximumSize(c);
	}

	@Override
	public Dimension getMinimumSize(JComponent c) {
		return this.defaultLabelUI.getMinimumSize(c);
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		return this.defaultLabelUI.getPreferredSize(c);
	}

	@Override
	public void uninstallUI(JComponent c) {
		this.defaultLabelUI.uninstallUI(c);
	}

	@Override
	public boolean contains(JComponent c, int x, int y) {
		return this.defaultLabelUI.contains(c, x, y);
	}

	@Override
	public Accessible getAccessibleChild(JComponent c, int i) {
		return this.defaultLabelUI.getAccessibleChild(c, i);
	}

	@Override
	public int getAccessibleChildrenCount(JComponent c) {
		return this.defaultLabelUI.getAccessibleChildrenCount(c);
	}

	@Override
	public void update(Graphics g, JComponent c) {
		Color bgColor = c.getBackground();
		// A disabled label whose background has alpha 0 is painted with the combo box colour. An
		// enabled label, or one with any visible background, keeps its own colour.
		if (null != bgColor && !((JLabel) c).isEnabled()
				&& bgColor.getAlpha() == 0)
			c.setBackground(this.defaultBgColor);
		this.defaultLabelUI.update(g, c);
		// Restored after painting, so the swap shows only on screen and never in the label's
		// state.
		c.setBackground(bgColor);
	}
}
