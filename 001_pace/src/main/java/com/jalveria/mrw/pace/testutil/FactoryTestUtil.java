package com.jalveria.mrw.pace.testutil;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.util.Log;

import java.beans.PropertyChangeListener;
import java.util.regex.Pattern;

/**
 * Checks used outside production only. The nightly build and local tests switch them on with the
 * system properties pace.nightlyBuild and pace.localTest (value "true").
 */
public class FactoryTestUtil {

	private static final String NIGHTLY_BUILD_PROPERTY = "pace.nightlyBuild";
	private static final String LOCAL_TEST_PROPERTY = "pace.localTest";

	private static final FactoryTestUtil INSTANCE = new FactoryTestUtil();

	private FactoryTestUtil() {
	}

	public static FactoryTestUtil getInstance() {
		return INSTANCE;
	}

	public boolean isNightlyBuild() {
		return Boolean.getBoolean(NIGHTLY_BUILD_PROPERTY);
	}

	public boolean isLocalTest() {
		return Boolean.getBoolean(LOCAL_TEST_PROPERTY);
	}

	/**
	 * Logs as error every listener still attached to obj whose class name does not match
	 * allowed.
	 */
	public static void checkForLeakingListeners(AbstractPaceObject obj, Pattern allowed) {
		for (PropertyChangeListener listener : ((JavaBean) obj).getPropertyChangeListeners()) {
			if (!allowed.matcher(listener.getClass().getName()).matches()) {
				Log.error(FactoryTestUtil.class, "Leaking listener " + listener + " (" + listener.getClass().getName() + ") on " + obj.getClass().getName() + " " + obj);
			}
		}
	}
}
