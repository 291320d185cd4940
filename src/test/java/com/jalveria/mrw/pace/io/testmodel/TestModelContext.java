/*
 * Starts the paceio/pace-io-test.xml context through ApplicationContextHelper and keeps a
 * reference to it, so later calls only restart it when the helper holds a different context.
 */
package com.jalveria.mrw.pace.io.testmodel;

import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.util.ApplicationContextHelper;

import org.springframework.context.ApplicationContext;

/** Starts paceio/pace-io-test.xml once (again when another test started its own context). */
public final class TestModelContext {
	private static ApplicationContext context;

	private TestModelContext() {
	}

	public static synchronized void start() {
		// The context is restarted when another test has swapped the helper's context, because the
		// factories and the paceIO bean have to come from this XML.
		if (context == null || ApplicationContextHelper.getApplicationContext() != context) {
			ApplicationContextHelper.initApplicationContext(new String[] { "classpath:/paceio/pace-io-test.xml" });
			context = ApplicationContextHelper.getApplicationContext();
			// Clearing FactoryUtil drops factories cached from the previous context.
			FactoryUtil.clear();
		}
	}
}
