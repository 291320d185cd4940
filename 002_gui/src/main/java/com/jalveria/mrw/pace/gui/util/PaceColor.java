/*
 * Keeps the application's colors as entries under "pace.color.*" keys in the look-and-feel
 * defaults. init fills these entries: some are fixed values and some are derived from the current
 * look and feel's table selection colors or from entries set earlier. getColor reads them back.
 * setDefaultColor applies foreground, background and opacity to a renderer component according to
 * selection and editability. Because derived entries read earlier ones through getColor, the order
 * of statements in init matters.
 */
package com.jalveria.mrw.pace.gui.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.apache.commons.lang.ObjectUtils;

/**
 * This class handles the colors of every pace table and component. These colors
 * can then be changed/switched in one central place.
 */
public final class PaceColor {

	public static final String BACKGROUND = "pace.color.background";
	public static final String FOREGROUND = "pace.color.foreground";
	public static final String DISABLED_FOREGROUND = "pace.color.disabledForeground";

	public static final String SELECTION_BACKGROUND = "pace.color.selectionBackground";
	public static final String SELECTION_FOREGROUND = "pace.color.selectionForeground";
	public static final String SELECTION_DISABLED_FOREGROUND = "pace.color.selectionDisabledForeground";

	public static final String TREE_FIRST_LEVEL_BACKGROUND = "pace.color.treeFirstLevelBackground";

	public static final String TREE_SECOND_LEVEL_BACKGROUND = "pace.color.treeSecondLevelBackground";
	public static final String TREE_SECOND_LEVEL_SELECTION_BACKGROUND = "pace.color.treeSecondLevelSelectionBackground";
	public static final String TITLE_COLUMN_BACKGROUND = "pace.color.titleColumnBackground";
	public static final String COPIED_FROM_COLLECTIVE_BACKGROUND = "pace.color.copiedFromCollectiveBackground";

	public static final String COPIED_FROM_COLLECTIVE_DARKER_BACKGROUND = "pace.color.copiedFromCollectiveDarkerBackground";
	public static final String REFERENCE_BACKGROUND = "pace.color.referenceBackground";
	public static final String JUSTIFICATION_BACKGROUND = "pace.color.justificationBackground";

	public static final String HOT = "pace.color.hot";
	public static final String COLD = "pace.color.cold";
	public static final String SITUATION_STATE_REMOVED_FOREGROUND = "pace.color.situationStateRemovedForeground";
	public static final String SITUATION_STATE_REMOVED_SELECTION_FOREGROUND = "pace.color.situationStateRemovedSelectionForeground";

	public static final String INEXPLOITABLE = "pace.color.inexploitable";
	public static final String ERROR_FOREGROUND = "pace.color.error";
	public static final String HYPERLINK_FOREGROUND = "pace.color.hyperlink";
	/**
	 * Used only as one of the candidates for the disabled foreground on selected cells.
	 */
	private static final Color VERY_LIGHT_GRAY = new Color(224, 224, 224);

	private PaceColor() {
		// don't allow instantiation
	}

	/**
	 * Initializes the color defaults into the UIManager LookAndFeelDefaults.
	 * These entries will not change if the Look And Feel changes, so you need
	 * to call this method again, if the look and feel has changed!
	 */
	public static void init() {
		UIDefaults defaults = UIManager.getLookAndFeelDefaults();

		defaults.put(BACKGROUND, Color.WHITE);
		defaults.put(FOREGROUND, Color.BLACK);
		defaults.put(DISABLED_FOREGROUND, Color.GRAY);

		// Selection colors are copied from the look and feel's table entries, so these cells match
		// standard table selection.
		defaults.put(SELECTION_BACKGROUND, defaults.get("Table.selectionBackground"));
		defaults.put(SELECTION_FOREGROUND, defaults.get("Table.selectionForeground"));
		// Must follow the line above, since getColor reads SELECTION_BACKGROUND back from these
		// defaults. Of the three grays, it picks the one whose gray level is farthest from the
		// selection background. For a background of gray level about 60, VERY_LIGHT_GRAY (about
		// 224) wins with a distance of about 164.
		defaults.put(SELECTION_DISABLED_FOREGROUND, mostContrasting(getColor(SELECTION_BACKGROUND), VERY_LIGHT_GRAY, Color.LIGHT_GRAY, Color.GRAY));

		defaults.put(TREE_FIRST_LEVEL_BACKGROUND, new Color(0xF2F2F2));
		// Reads the entry set above, so second-level tree rows get the same background as
		// BACKGROUND.
		defaults.put(TREE_SECOND_LEVEL_BACKGROUND, getColor(BACKGROUND));
		// Selected second-level rows get a slightly lighter shade of the selection background.
		defaults.put(TREE_SECOND_LEVEL_SELECTION_BACKGROUND, lighter(getColor(SELECTION_BACKGROUND)));

		defaults.put(TITLE_COLUMN_BACKGROUND, new Color(236, 233, 216));
		defaults.put(COPIED_FROM_COLLECTIVE_BACKGROUND, new Color(223, 223, 255));
		defaults.put(COPIED_FROM_COLLECTIVE_DARKER_BACKGROUND, new Color(199, 199, 255));
		defaults.put(REFERENCE_BACKGROUND, new Color(255, 255, 163));
		defaults.put(JUSTIFICATION_BACKGROUND, new Color(220, 240, 220));

		defaults.put(COLD, Color.decode("#799ce4"));
		defaults.put(HOT, Color.decode("#f94747"));

		// The removed state reuses the disabled colors, which have to be put earlier in this
		// method.
		defaults.put(SITUATION_STATE_REMOVED_FOREGROUND, getColor(DISABLED_FOREGROUND));
		defaults.put(SITUATION_STATE_REMOVED_SELECTION_FOREGROUND, getColor(SELECTION_DISABLED_FOREGROUND));

		defaults.put(INEXPLOITABLE, new Color(0xFF, 0x00, 0x00));
		defaults.put(ERROR_FOREGROUND, new Color(0xFF, 0x00, 0x00));
		defaults.put(HYPERLINK_FOREGROUND, new Color(0x00, 0x00, 0xFF));

	}

	/**
	 * Sets the default color to the given component
	 */
	public static void setDefaultColor(JComponent list, Component comp, boolean isSelected, boolean editable) {
		// This check runs only when assertions are enabled; otherwise any JComponent is accepted.
		assert list instanceof JList || list instanceof JTable;
		if (editable) {
			if (isSelected) {
				comp.setForeground(getColor(SELECTION_FOREGROUND));
				comp.setBackground(getColor(SELECTION_BACKGROUND));
			} else {
				comp.setForeground(getColor(FOREGROUND));
				// Unselected cells take the list's own background, so the opacity step below makes
				// them transparent.
				comp.setBackground(list.getBackground());
			}
		} else {
			if (isSelected) {
				comp.setForeground(getColor(SELECTION_DISABLED_FOREGROUND));
				comp.setBackground(getColor(SELECTION_BACKGROUND));
			} else {
				comp.setForeground(getColor(DISABLED_FOREGROUND));
				comp.setBackground(list.getBackground());
			}
		}
		// Runs after the background is set, because opacity depends on comparing it with the
		// list's background.
		setAutomaticOpacity(comp, list);
	}
	

	public static void setAutomaticOpacity(Component comp, Component list) {
		if (comp instanceof JComponent) {
			// ObjectUtils.equals also handles null backgrounds. A component whose background
			// matches the list's is made transparent, and one with a different background is made
			// opaque so that background is painted.
			if (ObjectUtils.equals(comp.getBackground(), list.getBackground())) {
				((JComponent)comp).setOpaque(false);
			} else {
				((JComponent)comp).setOpaque(true);
			}
		}
	}
	


	private static Color lighter(Color color) {
		return new Color(lighter(color.getRed()), lighter(color.getGreen()), color.getBlue());
	}

	private static int lighter(int component) {
		// Moves a component 10% of the way toward 255, truncated: 100 becomes 100 + (int) 15.5 =
		// 115, and 255 stays 255.
		return Math.min(255, component + (int) ((255d - component) * 0.10));
	}

	/**
	 * Finds the candidate, most contrasting to the given compare color. It
	 * consists only in a simple difference in gray scale.
	 */
	private static Color mostContrasting(Color compare, Color... candidates) {
		// With no candidates the result is null.
		float greatestDistance = 0;
		Color farthest = null;
		for (Color color : candidates) {

			float distance = distance(compare, color);
			// The null check makes the first candidate win even at distance 0. On a tie the
			// earlier candidate is kept, since only a strictly greater distance replaces it.
			if (distance > greatestDistance || farthest == null) {
				farthest = color;
				greatestDistance = distance;
			}
		}
		return farthest;
	}

	private static float distance(Color c1, Color c2) {
		return Math.abs(gray(c1) - gray(c2));
	}

	private static int gray(Color c) {
		// A weighted gray level using the common 0.30/0.59/0.11 luma weights, truncated to int.
		return (int) (0.30d * c.getRed() + 0.59d * c.getGreen() + 0.11d * c.getBlue());
	}

	public static Color getColor(String key) {
		// Returns null for a key that is not present, for example before init has run.
		return (Color) UIManager.getLookAndFeelDefaults().get(key);
	}
}
