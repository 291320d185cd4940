package com.jalveria.mrw.pace.gui.util;

import com.jalveria.util.ApplicationContextHelper;

/**
 * Abstract class able to provide specific to the application dependant extra information for error messages.
 * 
 */
public abstract class AbstractPaceErrorMessageArgumentsProvider {

    /**
     * The single instance reference.
     */
    private static AbstractPaceErrorMessageArgumentsProvider INSTANCE = null;

    /**
     * creates some extra info for a pace error and attaches it to the given activeArguments.
     * 
     * @param activeArguments
     * @param cause
     * @return a new string[] with additional info, if any
     */
    public abstract String[] addExtraInfo(final String[] activeArguments, Throwable cause);

    /**
     * Gets the single instance of this aspect that may be accessed by other singleton aspects.
     * 
     * @param <T>
     *            the type of instance to return
     * @return the single instance of this aspect that may be accessed by other singleton aspects
     */
    @SuppressWarnings("unchecked")
    public static final synchronized <T extends AbstractPaceErrorMessageArgumentsProvider> T getInstance() {
        // Looked up lazily on first call and cached afterwards. Unlike the validation provider,
        // there is no fallback, so the bean must be registered.
        if (INSTANCE == null) {
            INSTANCE = (AbstractPaceErrorMessageArgumentsProvider) ApplicationContextHelper
                    .getBean("errorExtraInfoProvider");
        }

        // Unchecked cast. The caller's T is not verified here, so a wrong T fails with
        // ClassCastException where the caller assigns the result.
        return (T) INSTANCE;
    }

}
