/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.awt.Toolkit;

/**
 * Sound signals.
 */
public final class SoundUtil {

	private SoundUtil() {
	}

	/**
	 * The system beep, e.g. on a refused key stroke.
	 */
	public static void beep() {
		Toolkit.getDefaultToolkit().beep();
	}
}
