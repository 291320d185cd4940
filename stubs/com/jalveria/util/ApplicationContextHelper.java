/*
 * Replaces a library of the maker (com.jalveria.util) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Holds the one Spring application context of the program and looks beans up in it. When a bean
 * or the context is asked for before any context was started, the context is started from
 * DEFAULT_CONFIG_LOCATION (tools that run without the GUI rely on this).
 */
public final class ApplicationContextHelper {

	private static final String DEFAULT_CONFIG_LOCATION = "classpath:/spring.xml";

	private static ApplicationContext applicationContext;

	private ApplicationContextHelper() {
	}

	public static synchronized boolean isContextInitialised() {
		return applicationContext != null;
	}

	/**
	 * Starts a context from the given XML locations (e.g. "classpath:/spring.xml") and makes it the
	 * one this class answers from. It is that already while its beans are made, so a bean that looks
	 * another one up on the way is answered from it instead of starting a second context.
	 */
	public static synchronized void initApplicationContext(String[] configLocations) {
		ApplicationContext previous = applicationContext;
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(configLocations, false);
		applicationContext = context;
		try {
			context.refresh();
		} catch (RuntimeException e) {
			applicationContext = previous;
			throw e;
		}
	}

	/**
	 * @return the context, started from DEFAULT_CONFIG_LOCATION when none is up yet
	 */
	public static synchronized ApplicationContext getApplicationContext() {
		if (applicationContext == null) {
			initApplicationContext(new String[] { DEFAULT_CONFIG_LOCATION });
		}
		return applicationContext;
	}

	/**
	 * @return the bean with that name or alias, or null when the context has no such bean
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getBean(String name) {
		ApplicationContext context = getApplicationContext();
		if (!context.containsBean(name)) {
			return null;
		}
		return (T) context.getBean(name);
	}
}
