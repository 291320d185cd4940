/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

/**
 * Reads the texts of the program from the message bundle BUNDLE_NAME ("messages", i.e.
 * messages.properties and its locale variants such as messages_nl.properties at the root of the
 * class path). A missing key gives null, so callers can fall back to a default.
 */
public final class ResourceHelper {

	private static final String BUNDLE_NAME = "messages";

	private static volatile Locale locale = Locale.getDefault();

	private static ResourceBundle bundle;

	private static boolean bundleMissing;

	private ResourceHelper() {
	}

	/**
	 * Texts are read for this locale from now on.
	 */
	public static synchronized void setLocale(Locale newLocale) {
		locale = newLocale;
		bundle = null;
		bundleMissing = false;
	}

	private static synchronized ResourceBundle getBundle() {
		if (bundle == null && !bundleMissing) {
			try {
				bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale);
			} catch (MissingResourceException e) {
				bundleMissing = true;
				Log.warn(ResourceHelper.class, "Message bundle " + BUNDLE_NAME + " not found; all texts are missing");
			}
		}
		return bundle;
	}

	/**
	 * @return the text of the key, or null when the key (or the bundle) is missing
	 */
	public static String getMessage(String key) {
		ResourceBundle messages = getBundle();
		if (key == null || messages == null || !messages.containsKey(key)) {
			return null;
		}
		return messages.getString(key);
	}

	/**
	 * @return the text of the key with {0}, {1}, ... filled in from the arguments (MessageFormat),
	 *         or null when the key is missing. Without arguments the text is returned as it is.
	 */
	public static String getMessage(String key, Object[] arguments) {
		return format(getMessage(key), arguments);
	}

	/**
	 * @return the text of the key, or defaultText when the key is missing
	 */
	public static String getMessage(String key, String defaultText) {
		String message = getMessage(key);
		return message != null ? message : defaultText;
	}

	/**
	 * @return the text of the key, or else defaultText, with the arguments filled in
	 */
	public static String getMessage(String key, Object[] arguments, String defaultText) {
		String message = getMessage(key);
		return format(message != null ? message : defaultText, arguments);
	}

	/**
	 * @return the key stroke the text of the key describes (KeyStroke.getKeyStroke syntax, e.g.
	 *         "control S" or "F"), or null when the key is missing or the text is no key stroke
	 */
	public static KeyStroke getKeyStroke(String key) {
		String message = getMessage(key);
		if (message == null) {
			return null;
		}
		return KeyStroke.getKeyStroke(message);
	}

	private static String format(String pattern, Object[] arguments) {
		if (pattern == null || arguments == null || arguments.length == 0) {
			return pattern;
		}
		return new MessageFormat(pattern, locale).format(arguments);
	}
}
