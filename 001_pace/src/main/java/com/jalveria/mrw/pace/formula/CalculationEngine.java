package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.value.ValueModel;

/**
 * A interface for calculation engines
 */
public interface CalculationEngine {

    /**
     * Place the specified calculation in the appropiate line of this calculation engine.
     * 
     * @param valueModel
     *            the <code>ValueModel</code> that should be recalculated (or if <code>valueModel</code> is
     *            <code>null</code>, the top level formula should be reevaluated)
     * @param reason
     *            the <code>CalculationReason</code> that specifies why this calculation was added to this engine.
     */
    void addNewCalculation(final ValueModel valueModel, CalculationReason reason);

    /**
     * Remove all calculations involving the specified <code>valueModel</code>
     * 
     * @param valueModel
     *            the <code>ValueModel</code> that should not be recalculated anymore
     */
    void removeCalculation(final ValueModel valueModel);

    /**
     * Return TRUE if there are no more calculations scheduled or under way.
     * 
     * @return TRUE if there are no more calculations scheduled or under way.
     */
    boolean isIdle();

    /**
     * Return the number of calculations scheduled or under way in this calculation engine.
     * 
     * @return the number of calculations scheduled or under way in this calculation engine.
     */
    int getSize();

    /**
     * Set the calculation engine to be paused or not (which pauses or starts unpauses calculation)
     * 
     * @param paused
     *            the pause-level of this calculation engine
     */
    void setPaused(boolean paused);

    /**
     * Return the pause or unpause state of this calculation Engine
     * 
     * @return the pause or unpause state of this calculation Engine
     */
    boolean isPaused();

    /**
     * Force this calculation Engine to register as if idle, for testing
     * 
     * @param exception
     *            a trowable that should be raised when the the next call tries to block and wait until the engine is
     *            idle again
     */
    void forceToBeIdle(final Throwable exception);

    /**
     * Enumeration for the CalculationEngine.Calculations. Is supposed to contain the reason why a calculation is added
     * to a CalculationEngine
     */
    public enum CalculationReason {
        /**
         * Passed with each addNewCalculation call to record why that calculation was scheduled.
         */
        FACTORY_CREATION, APPLICATOR_CREATION, SUBFORMULA_CREATION, VALUE_MODEL_DIRTY, ASSURE_CALCULATED
    }

}
