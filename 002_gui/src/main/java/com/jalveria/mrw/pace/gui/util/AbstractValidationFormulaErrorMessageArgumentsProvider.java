package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.formula.Validator;
import com.jalveria.mrw.pace.formula.error.ValidationFormulaError;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.util.ApplicationContextHelper;

/**
 * Abstract class able to provide specific to the application dependant arguments for messages messages containing error
 * arguments like description, parent result name etc..
 * 
 */
public abstract class AbstractValidationFormulaErrorMessageArgumentsProvider {

    /**
     * The single instance reference.
     */
    private static AbstractValidationFormulaErrorMessageArgumentsProvider INSTANCE = null;

    /**
     * Name of the "instance" if this aspect in the Spring context.
     */
    private static final String INSTANCE_BEAN_NAME = "validationFormulaErrorMessageArgumentsProvider";

    public abstract Object[] getArguments(GuiSelection<Validator> validatorGuiSelection, ValidationFormulaError result,
            Object[] arguments);

    /**
     * Gets the single instance of this aspect that may be accessed by other singleton aspects.
     * 
     * @param <T>
     *            the type of instance to return
     * @return the single instance of this aspect that may be accessed by other singleton aspects
     */
    @SuppressWarnings("unchecked")
    public static final synchronized <T extends AbstractValidationFormulaErrorMessageArgumentsProvider> T getInstance() {
        if (INSTANCE == null) {
            // With no bean of that name, a pass-through dummy is used, so this never returns null.
            // The choice is cached, so a bean registered after the first call is never picked up.
            if (ApplicationContextHelper.getApplicationContext().containsBean(INSTANCE_BEAN_NAME)) {
                INSTANCE = (AbstractValidationFormulaErrorMessageArgumentsProvider) ApplicationContextHelper
                        .getBean(INSTANCE_BEAN_NAME);
            } else {
                INSTANCE = new DummyValidationFormulaErrorMessageArgumentsProvider();
            }
        }

        // Unchecked cast. A wrong T fails at the caller's assignment, not here.
        return (T) INSTANCE;
    }

    /**
     * Dummy robust implementation of this abstract class.
     * 
     */
    private static final class DummyValidationFormulaErrorMessageArgumentsProvider extends
            AbstractValidationFormulaErrorMessageArgumentsProvider {

        /* (non-Javadoc)
         * @see com.jalveria.mrw.pace.gui.util.AbstractValidationFormulaErrorMessageArgumentsProvider#getArguments(com.jalveria.mrw.pace.gui.model.GuiSelection, com.jalveria.mrw.pace.formula.error.ValidationFormulaError, java.lang.Object[])
         */
        @Override
        public Object[] getArguments(final GuiSelection<Validator> validatorGuiSelection,
                final ValidationFormulaError result, final Object[] arguments) {

            // Returns the same array reference unchanged and ignores the selection and the error.
            return arguments;
        }

    }
}
