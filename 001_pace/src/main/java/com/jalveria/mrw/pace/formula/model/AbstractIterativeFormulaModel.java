package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.util.Set;

/**
 * Base for iterative functions.
 * @param <T> A class to hold the data needed to perform the calculation.
 * @param <V> The result class of the calculation
 */
public abstract class AbstractIterativeFormulaModel<T extends AbstractIterativeFormulaModel.IterationData, V>
            extends AbstractFormulaModelTreeNode {
    /** Contains the initialization data of the calculation. */
    public interface IterationData {
        /** <b>Before any call is made to the formula</b>, the maximum number of iterations to execute should be set.
         * @return the maximum number of iterations.
         */
        public Long getMaxNumberOfIterations();
    }


    /** Tell if the calculate must start. Default is always true. Overwrite to change behavior.
     */
    protected boolean isCalculationDemanded (SuperValueModel valueModel) throws FormulaException {
    	return true;
    }

    /**
     * Runs one iteration with a null previous value, then repeats until isCalculationFinished is
     * true or the iteration limit is reached. When no calculation is demanded, the result is null,
     * iteration data is never created, and cleanup is skipped.
     */
    @Override
    public final Object calculate(SuperValueModel valueModel) throws FormulaException {
        V result = null;
        if (isCalculationDemanded(valueModel)) {
	        T iterationData = createIterationData(valueModel);
	        try {
	            long iteration = 0;
	            // The first iteration always runs, even when the maximum is 0 or 1. It counts as
	            // iteration 1 before the first finish check.
	            result = calculateOneIteration(valueModel, null, iterationData);
	            iteration++;
	            boolean calculationFinished = isCalculationFinished(valueModel, result, iterationData);
	            // The maximum is unboxed here, so createIterationData must set it to a non-null
	            // value. With a maximum of 3, calculateOneIteration is called at most 3 times.
	            for (;  iteration < iterationData.getMaxNumberOfIterations() && !calculationFinished; iteration++) {
	                result = calculateOneIteration(valueModel, result, iterationData);
	                calculationFinished = isCalculationFinished(valueModel, result, iterationData);
	            }
	            // This is an error only if the last allowed iteration still did not finish. A
	            // calculation that finishes on iteration 3 of 3 keeps its result. The count passed
	            // on is the number of iterations actually executed.
	            if (iteration >= iterationData.getMaxNumberOfIterations() && !calculationFinished) {
	                result = doOnErrorMaxNumberOfIterationsExceeded(valueModel, iteration);
	            }
	        }
	        finally {
	            // Cleanup also runs when an iteration or the error handler throws. It does not run
	            // if createIterationData itself throws, because that call is outside the try.
	            cleanupAfterCalculation(valueModel, iterationData);
	        }
        }
        // This is reached only without an exception. It runs after cleanup, and also when no
        // calculation was demanded.
        doOnCalculationFinished(valueModel);
        return result;
    }

    /** This function will be called to perform any cleanup actions !AFTER! the iterative calculation has finished and
     * regardless if an exception has been thrown by an iterative calculation step.
     * By default it does nothing. Overwrite to change behavior.
     * @param valueModel the value model on which the calculation should be executed.
     * @param iterationData the initialization data for the calculation.
     */
    protected void cleanupAfterCalculation (SuperValueModel valueModel, T iterationData) {
    }

    /** This function will be called when the calculation has ended without an exception, also when no
     * calculation was demanded, and <b>after</b> cleanupAfterCalculation.
     * By default it does nothing. Overwrite to change behavior.
     * @param valueModel the value model on which the calculation should be executed.
     */
    protected void doOnCalculationFinished (SuperValueModel valueModel) {
    }

    /** Called when the maximum number of iterations has been reached without the calculation being finished.
     * @param valueModel the value model on which the calculation should be executed.
     * @param iterations the number of iterations that have been executed.
     * @return the result set as failure result of the calculation.
     */
    protected abstract V doOnErrorMaxNumberOfIterationsExceeded (SuperValueModel valueModel, Long iterations) throws FormulaException;

    /** Create the data structure needed for storing data during the iterations.
     * Especially the maximum number of iterations must be set here.
     * This function must return an {@link IterationData} object which contains <b>already</b>
     * the maximum number of iterations set !!!
     * @param valueModel the value model on which the calculation should be executed.
     * @return the data structure holding the hints on how the calculation must be performed
     */
    protected abstract T createIterationData (SuperValueModel valueModel) throws FormulaException;

    /** Perform the actual calculation.
     * Subclasses should compute the subformulas specified in getIterateChildren themselved.
     * They should also put the right data in the valuemodel necessary to trigger the other subformulas
     * in getIterateChildren which should deliver a different result each iteration step.
     * @param oldValue value from last iteration, null, if first iteration
     * @param valueModel the value model on which the calculation should be executed.
     * @return the new calculated value
     */
    protected abstract V calculateOneIteration (SuperValueModel valueModel, V oldValue, T iterationdata) throws FormulaException;

    /** Evaluate if the calculation is finished.
     * @param valueModel the value model on which the calculation should be executed.
     * @param result the result from the last call of calculateOneIteration
     * @param iterationData thedatastructure used to hold the calculation hints
     * @return true, if the calculation can be stopped.
     */
    protected abstract boolean isCalculationFinished(SuperValueModel valueModel, V result, T iterationData) throws FormulaException;

    /** Returns an array with the index numbers of the children that are to be calculated
     * each iteration step.
     * @return an array of integers, each item containing the array index of the child to trigger for each iteration.
     */
    public abstract int[] getIterateChildren ();

    /**
     * Unless the call is limited to local variables, the complete variable set is pushed down to
     * every iterate child. Each index returned by getIterateChildren must therefore address an
     * existing child.
     */
    @Override
    protected Set<String> gatherInfluencingVariables(Set<String> variables,
            boolean limitToLocal, boolean forceRenewal) {
        Set<String> resultVariables = super.gatherInfluencingVariables(variables, limitToLocal, forceRenewal);
        if (!limitToLocal  && getIterateChildren() != null) {
	        for (int iterateChild : getIterateChildren()) {
	            getChildren().get(iterateChild).setInfluencingVariables(resultVariables, limitToLocal);
	        }
        }
        return resultVariables;
    }

    /** Helper function to get the correct value of child formula i.
     * The value returned is checked
     * <ul>
     *   <li>for non-null values.</li>
     *   <li>the correct class.</li>
     * </ul>
     * @param valueModel the value model on which the calculation should be executed.
     * @param subformulaId The index of the subformula to call.
     * @param clazz The class type for the cast
     * @return the value of the subformula
     */
    @SuppressWarnings("unchecked")
    protected <S extends Object> S getNonNullValue (SuperValueModel valueModel, int subformulaId, Class<S> clazz)  throws FormulaException {
        Object value = getChildren().get(subformulaId).calculate(valueModel);
        if (value == null) {
            throw new FormulaException (new NullValueFormulaError(this,
                    valueModel, getChildren().get(subformulaId)));
        }
        // The class must match exactly, not merely be assignable. An Integer value is rejected
        // when clazz is Number.
        if (value.getClass() != clazz) {
            throw new FormulaException (new TypeCastFormulaError(this, value, clazz));
        }
        return (S) value;
    }
}
