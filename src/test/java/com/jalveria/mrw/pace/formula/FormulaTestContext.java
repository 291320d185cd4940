package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.util.ApplicationContextHelper;

import java.lang.reflect.Field;

import org.springframework.context.ApplicationContext;

/**
 * Starts the engine's test context (formula/formula-test-context.xml) once and hands out its formula
 * factory. FormulaParser.instance() caches the first parser bean it sees, so the cache is cleared when
 * this context is started after another one.
 */
final class FormulaTestContext {
	private static ApplicationContext context;

	private FormulaTestContext() {
	}

	static synchronized FormulaFactory formulaFactory() throws Exception {
		if (context == null || !ApplicationContextHelper.isContextInitialised()
				|| ApplicationContextHelper.getApplicationContext() != context) {
			Field instance = FormulaParser.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
			ApplicationContextHelper.initApplicationContext(new String[] { "classpath:/formula/formula-test-context.xml" });
			context = ApplicationContextHelper.getApplicationContext();
		}
		return ApplicationContextHelper.getBean("formulaFactory");
	}
}
