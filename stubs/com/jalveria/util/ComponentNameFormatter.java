/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

/**
 * Makes the help name of a component from its name.
 */
public final class ComponentNameFormatter {

	private ComponentNameFormatter() {
	}

	/**
	 * The component name without list indexes, so every row of a list has the same help name:
	 * "form.order.items[3].price" gives "form.order.items.price". Null stays null.
	 */
	public static String getHelpName(String name) {
		if (name == null) {
			return null;
		}
		return name.replaceAll("\\[[0-9]*\\]", "");
	}
}
