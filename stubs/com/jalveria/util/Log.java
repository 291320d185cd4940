/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.impl.Log4JLogger;

/**
 * Static logging facade. The first argument names the category: a Class is used as it is, any
 * other object by its class. Backed by commons-logging with log4j 1.2 underneath; the log4j
 * binding is chosen directly, so another commons-logging implementation on the class path does
 * not take over.
 */
public final class Log {

	private static final ConcurrentMap<String, org.apache.commons.logging.Log> LOGS =
		new ConcurrentHashMap<String, org.apache.commons.logging.Log>();

	private Log() {
	}

	public static org.apache.commons.logging.Log getLog(Object source) {
		String category = getCategory(source);
		org.apache.commons.logging.Log log = LOGS.get(category);
		if (log == null) {
			log = new Log4JLogger(category);
			org.apache.commons.logging.Log existing = LOGS.putIfAbsent(category, log);
			if (existing != null) {
				log = existing;
			}
		}
		return log;
	}

	private static String getCategory(Object source) {
		if (source == null) {
			return Log.class.getName();
		}
		if (source instanceof Class) {
			return ((Class<?>) source).getName();
		}
		return source.getClass().getName();
	}

	public static boolean isDebugEnabled(Object source) {
		return getLog(source).isDebugEnabled();
	}

	public static boolean isInfoEnabled(Object source) {
		return getLog(source).isInfoEnabled();
	}

	public static void debug(Object source, Object message) {
		getLog(source).debug(message);
	}

	public static void info(Object source, Object message) {
		getLog(source).info(message);
	}

	public static void warn(Object source, Object message) {
		getLog(source).warn(message);
	}

	public static void warn(Object source, Throwable t, Object message) {
		getLog(source).warn(message, t);
	}

	public static void error(Object source, Object message) {
		getLog(source).error(message);
	}

	public static void error(Object source, Throwable t, Object message) {
		getLog(source).error(message, t);
	}
}
