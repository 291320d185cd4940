package com.jalveria.mrw.pace.gui.util;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.ResourceHelper;

import java.math.BigDecimal;
import java.util.Locale;

import javax.swing.SwingUtilities;

import org.springframework.context.ApplicationContext;

/**
 * Starts the beans of gui/gui-util-test-context.xml once (clearing the caches of beans taken from
 * another test context) and runs test code on the event dispatch thread.
 */
final class GuiUtilTestContext {
	private static ApplicationContext context;

	private GuiUtilTestContext() {
	}

	static synchronized void init() {
		if (context == null || ApplicationContextHelper.getApplicationContext() != context) {
			ApplicationContextHelper.initApplicationContext(new String[] { "classpath:/gui/gui-util-test-context.xml" });
			context = ApplicationContextHelper.getApplicationContext();
			FactoryUtil.clear();
			// the texts of the tests (messages_test.properties) stand before the start's bundle
			ResourceHelper.setLocale(new Locale("test"));
		}
	}

	interface EdtCode {
		void run() throws Exception;
	}

	/** Runs the code on the event dispatch thread; its failure is the test's failure. */
	static void onEdt(final EdtCode code) throws Throwable {
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					code.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/** An observable bean for the bound widgets and table models. */
	@Observable
	public static class Item {
		private String name;
		private BigDecimal amount;
		private Item child;

		public Item() {
		}

		public Item(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public BigDecimal getAmount() {
			return amount;
		}

		public void setAmount(BigDecimal amount) {
			this.amount = amount;
		}

		public Item getChild() {
			return child;
		}

		public void setChild(Item child) {
			this.child = child;
		}
	}
}
