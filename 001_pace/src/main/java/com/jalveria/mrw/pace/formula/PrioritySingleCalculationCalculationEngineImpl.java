/*
 * Queues value models in buckets by integer priority level and calculates them one at a time,
 * taking the oldest entry of the lowest non-empty level. A model's level comes from the analyser
 * if one is set, otherwise from the formula level map, otherwise 0. The level is looked up by a
 * key built from the formula bean name plus optional discriminator and variable suffixes. While a
 * model is being calculated, two parallel stacks record the running models and their levels. A new
 * request whose level contradicts the running one is logged, and with an analyser it updates the
 * levels and rebuilds the queue. A sub-formula created during a calculation is calculated at once,
 * nested, instead of being queued.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.util.VariableUtil;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.util.EnumUtil;
import com.jalveria.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

public class PrioritySingleCalculationCalculationEngineImpl implements
		CalculationEngine {

	/**
	 * Number of level buckets created by the constructor, so levels 0 to 127 fit; setFormulaLevels
	 * appends more buckets for any larger mapped level.
	 */
	private static final int MAX_LEVEL = 128;

	private int recalculateLevel(String formulaName) {
		return recalculateLevel(formulaName, Integer.valueOf(0));
	}

	/**
	 * Lookup order is analyser, then formulaLevels, then defaultValue; a null from the analyser
	 * falls through to the map. With a null defaultValue, a null result tells the caller that no
	 * level is known anywhere.
	 */
	private Integer recalculateLevel(String formulaName, Integer defaultValue) {
		Integer formLevel = null;
		if (analyser != null) {
			formLevel = analyser.getLevel(formulaName);
		}
		if (formLevel == null && formulaLevels != null) {
			formLevel = formulaLevels.get(formulaName);
		}
		if (formLevel == null) {
			return defaultValue;
		} else {
			return formLevel;
		}
	}

	private FormulaLevelAnalyser analyser = null;
	private Map<String, Integer> formulaLevels;
	/**
	 * One insertion-ordered set per level, indexed by level; a model already queued at that level
	 * is not added twice, and size counts the entries across all sets.
	 */
	private ArrayList<LinkedHashSet<ValueModel>> toBeCalculated = new ArrayList<LinkedHashSet<ValueModel>>(
			MAX_LEVEL);
	private volatile boolean isPaused = false;
	private volatile boolean isCalculating = false;
	/**
	 * Pushed and popped together with the level stack, so peeking both gives the running model and
	 * the level it was calculated at.
	 */
	private Stack<ValueModel> currentlyCalculatingStack = new Stack<ValueModel>();
	private Stack<Integer> currentlyCalculatingLevelStack = new Stack<Integer>();
	private volatile int size;

	public PrioritySingleCalculationCalculationEngineImpl() {
		for (int i = 0; i < MAX_LEVEL; i++) {
			toBeCalculated.add(new LinkedHashSet<ValueModel>());
		}
	}

	/**
	 * Queues source at its level and starts calculation, or drops the request if source is already
	 * queued at that level. It may first check the level against the running calculation and, with
	 * an analyser, correct the levels.
	 */
	@Override
	public void addNewCalculation(ValueModel source, CalculationReason reason) {
		synchronized (this) {
			String newFormula = getFormulaName(source);
			Integer level;
			boolean level0DuringInitialAnalysis;
			int newLevel;
			// With an analyser, a formula that neither the analyser nor the map knows is treated
			// as level 0 and flagged, so it gets analysed below if a calculation is running.
			if (analyser != null) {
				level = recalculateLevel(newFormula, null);
				level0DuringInitialAnalysis = level == null;
				newLevel = level == null ? 0 : level;
			} else {
				newLevel = recalculateLevel(newFormula);
				level0DuringInitialAnalysis = false;
			}
			if (source.isIterating()) {
				throw new IllegalArgumentException("Iteration formula " + source.getFormula().getBeanName() + " should be calculated with a different calculation engine");
			}
			// Only the bucket for newLevel is searched, so the same model queued at another level
			// is not seen as a duplicate.
			if (containsCalculationValueModel(newLevel, source)) {
				return;
			}
			// Level checks run only while some model is being calculated, and then only when an
			// analyser exists or warn logging is enabled.
			if ((analyser != null || Log.getLog(this).isWarnEnabled()) && !currentlyCalculatingStack.isEmpty()) {
				ValueModel currentlyCalculating = currentlyCalculatingStack
						.peek();
				int currentlyCalculatingLevel = currentlyCalculatingLevelStack
						.peek();
				// automatic checking via logging and analyser.
				// but if logging is enabled and analyser is null it can
				// cause severe performance problems
				if (level0DuringInitialAnalysis
						|| dirtyRecalculationWithWrongLevels(newLevel,
								currentlyCalculatingLevel, reason)
						|| subFormulaWithWrongLevels(newLevel,
								currentlyCalculatingLevel, reason)) {
					String calculatingFormula = getFormulaName(currentlyCalculating);
					String child, parent;
					// For a dirty request the running formula is the child and the new one the
					// parent. For example, running level 4 and new level 2 is flagged, because the
					// parent would be calculated before its child.
					if (EnumUtil.equalsOneOf(reason,
							CalculationReason.VALUE_MODEL_DIRTY)) {
						// newLevel should be > currentlyCalculatingLevel
						child = calculatingFormula;
						parent = newFormula;
						Log.warn(
								this,
								"PERFORMANCE: Formula '"
										+ calculatingFormula
										+ "' with level "
										+ currentlyCalculatingLevel
										+ " causes formula "
										+ newFormula
										+ " with level "
										+ newLevel
										+ " to be recalculated. Level of "
										+ newFormula
										+ "("
										+ newLevel
										+ ") should be > "
										+ currentlyCalculatingLevel);
					} else if (EnumUtil
							.equalsOneOf(reason,
									CalculationReason.ASSURE_CALCULATED)) {
						// newLevel should be < currentlyCalculatingLevel
						parent = calculatingFormula;
						child = newFormula;
						Log.warn(
								this,
								"PERFORMANCE: Formula '"
										+ calculatingFormula
										+ "' with level "
										+ currentlyCalculatingLevel
										+ " requires formula "
										+ newFormula
										+ " with level "
										+ newLevel
										+ " to be calculated. Level of "
										+ newFormula
										+ "("
										+ newLevel
										+ ") should be < "
										+ currentlyCalculatingLevel);
					} else {
						// we don't know the relationship (sub,
						// ancestor-descendant, parent-child, ....?)
						child = null;
						parent = null;
					}
					// The analyser is updated when the relationship is known or the level was
					// unknown. The parent-child pair is added first, then each running model from
					// the bottom of the stack, and finally source, is re-analysed.
					if (level0DuringInitialAnalysis || (child != null && parent != null)) {
						if (analyser != null) {
							boolean changed = false;
							if (child != null && parent != null) {
								changed |= analyser.addParentChild(parent,
										child);
							}
							// depth-first
							for (ValueModel calc : currentlyCalculatingStack) {
								changed |= analyser.analyseLevel(calc);
							}
							changed |= analyser.analyseLevel(source);
							// If any level changed, levels are written, every queued model is
							// moved to its new bucket, and newLevel and the whole level stack are
							// recomputed so later checks use the new levels.
							if (changed) {
								analyser.writeLevels(false);
								rebuildToBeCalculated();
								newLevel = recalculateLevel(newFormula);
								currentlyCalculatingLevelStack.clear();
								for (ValueModel calc : currentlyCalculatingStack) {
									currentlyCalculatingLevelStack
											.add(recalculateLevel(getFormulaName(calc)));
								}
							}
						}
					}
				}
			}
			// A sub-formula created mid-calculation is calculated right away, bypassing the queue
			// and the isCalculating guard. Any other request is queued, and tryCalculation returns
			// at once if a calculation is already running, leaving the work to the outer loop.
			if (isCalculating && reason == CalculationReason.SUBFORMULA_CREATION) {
				// because sub-formula was recently activated
				calculateSubFormula(newLevel, source);
			} else {
				addToBeCalculated(newLevel, source);
				tryCalculation();
			}
		}
	}

	/**
	 * @param newLevel
	 * @param currentCalculatingLevel
	 * @param reason
	 * @return true if dirty recalculation does not work correctly
	 */
	private boolean dirtyRecalculationWithWrongLevels(int newLevel,
			int currentCalculatingLevel, CalculationReason reason) {
		// True when a dirty-triggered model sits at a lower level than the running one, e.g. new 2
		// while calculating 4; equal levels pass.
		if (newLevel < currentCalculatingLevel
				&& reason == CalculationReason.VALUE_MODEL_DIRTY) {
			return true;
		}
		return false;
	}

	private boolean subFormulaWithWrongLevels(int newLevel,
			int currentCalculatingLevel, CalculationReason reason) {
		// True when a required model has a higher level than the model needing it, e.g. new 6
		// while calculating 4; equal levels pass.
		if (reason == CalculationReason.ASSURE_CALCULATED) {
			if (newLevel > currentCalculatingLevel) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Pushes onto both stacks so that requests made during source.calculate() see source as the
	 * running model; isCalculating is left unchanged.
	 */
	private void calculateSubFormula(int level, ValueModel source) {
		synchronized (this) {
			currentlyCalculatingStack.push(source);
			currentlyCalculatingLevelStack.push(level);
			try {
				source.calculate();
			} finally {
				currentlyCalculatingStack.pop();
				currentlyCalculatingLevelStack.pop();
			}
		}
	}

	private void calculate(ValueModel source) {
		synchronized (this) {
			// A JavaBean model without a value listener has already been dequeued and is simply
			// skipped, not calculated.
			if (source instanceof JavaBean
					&& !((JavaBean) source).hasListeners("value")) {
				return;
			}
			// While set, nested tryCalculation calls return at once, so models queued during this
			// calculation wait for the outer loop.
			isCalculating = true;
			try {
				source.calculate();
			} finally {
				isCalculating = false;
			}
		}
	}

	/**
	 * Removes and calculates the lowest-level model repeatedly, taking the lock afresh for each
	 * one and yielding between iterations. It stops when the engine is paused, a calculation is
	 * already running, or the queue is empty.
	 */
	public void tryCalculation() {
		boolean continueCalculation = true;
		while (continueCalculation) {
			synchronized (this) {
				Integer nextLevel;
				if (!isPaused && !isCalculating
						&& (nextLevel = getNextLevel()) != null) {
					ValueModel source = removeFirst();
					currentlyCalculatingStack.push(source);
					currentlyCalculatingLevelStack.push(nextLevel);
					try {
						calculate(source);
					} finally {
						currentlyCalculatingStack.pop();
						currentlyCalculatingLevelStack.pop();
					}
				} else {
					// wait for other process or thread to signal to retry
					continueCalculation = false;
				}
			}
			Thread.yield();
		}
		synchronized (this) {
			// After the queue has drained, any analysis the analyser reports as pending is written
			// and the queue is re-bucketed.
			if (size == 0 && analyser != null) {
				if (analyser.checkToBeAnalysed()) {
					analyser.writeLevels(true);
					rebuildToBeCalculated();
				}
			}
		}
	}

	// for debugging
	public int getSizeWithListeners() {
		int size = 0;
		for (Collection<ValueModel> vml : toBeCalculated) {
			for (ValueModel vm : vml) {
				if (vm instanceof JavaBean) {
					if (((JavaBean) vm).hasListeners("value")) {
						System.out.println(vm.getFormula());
						size++;
					}
				} else {
					size++;
				}
			}
		}
		return size;
	}

	@Override
	public void removeCalculation(ValueModel source) {
		// do not remove anything
	}

	/**
	 * rebuild list in order to have correct priority levels
	 */
	private void rebuildToBeCalculated() {
		// Re-buckets every queued model by its current level and keeps the bucket count. size is
		// reset and then recounted by addToBeCalculated, which also drops models that land twice
		// in the same bucket.
		synchronized (toBeCalculated) {
			Collection<Collection<ValueModel>> backup = new ArrayList<Collection<ValueModel>>(
					toBeCalculated);
			toBeCalculated.clear();
			for (int i = 0; i < backup.size(); i++) {
				toBeCalculated.add(new LinkedHashSet<ValueModel>());
			}
			size = 0;
			for (Collection<ValueModel> list : backup) {
				for (ValueModel vm : list) {
					int level = recalculateLevel(getFormulaName(vm));
					addToBeCalculated(level, vm);
				}
			}
		}
	}

	/**
	 * level must be below the number of buckets, or get throws IndexOutOfBoundsException; size
	 * grows only when the set did not already hold vm.
	 */
	private void addToBeCalculated(int level, ValueModel vm) {
		synchronized (toBeCalculated) {
			Collection<ValueModel> levelList = toBeCalculated.get(level);
			if (levelList.add(vm)) {
				size++;
			}
		}
	}

	/**
	 * Returns the index of the lowest non-empty bucket, or null when all buckets are empty.
	 */
	private Integer getNextLevel() {
		synchronized (toBeCalculated) {
			int level = 0;
			for (Collection<ValueModel> levelList : toBeCalculated) {
				if (!levelList.isEmpty()) {
					return level;
				}
				level++;
			}
			return null;
		}
	}

	/**
	 * Takes the oldest entry of the lowest non-empty bucket, the same bucket getNextLevel reports
	 * when both run under the same lock.
	 */
	private ValueModel removeFirst() {
		synchronized (toBeCalculated) {
			for (Collection<ValueModel> levelList : toBeCalculated) {
				if (levelList.isEmpty()) {
					continue;
				}
				size--;
				ValueModel first = levelList.iterator().next();
				levelList.remove(first);
				return first;
			}
			return null;
		}
	}

	private boolean containsCalculationValueModel(int level, ValueModel source) {
		synchronized (toBeCalculated) {
			return toBeCalculated.get(level).contains(source);
		}
	}

	@Override
	public boolean isIdle() {
		// Reads the volatile fields without the lock, so the answer can be stale by the time the
		// caller acts on it.
		if (size == 0 && !isCalculating) {
			return true;
		}
		return false;
	}

	@Override
	public void setPaused(boolean paused) {
		isPaused = paused;
		// The flag is set before taking the lock, and the lock holder checks it again, so a pause
		// that arrives in between stops the calculation from starting.
		if (isPaused == false) {
			synchronized (this) {
				if (!isPaused && size > 0) {
					tryCalculation();
					// calculate whatever dynamically called calculation engine
					// was paused
				}
			}
		}
	}

	@Override
	public boolean isPaused() {
		return isPaused;
	}

	/**
	 * Replaces the map used when the analyser has no level. Any level at or above the bucket count
	 * logs an error and extends the list, e.g. 128 buckets and level 130 adds buckets 128 to 130.
	 */
	public void setFormulaLevels(Map<String, Integer> formulaLevels) {
		synchronized (this) {
			this.formulaLevels = formulaLevels;
			for (Integer level : formulaLevels.values()) {
				if (level >= toBeCalculated.size()) {
					Log.error(
							this,
							"MAX LEVEL IN PRIORITY SINGLE CALCULATION ENGINE 2 SHOULD BE > "
									+ level);
					for (int i = toBeCalculated.size(); i <= level; i++) {
						toBeCalculated.add(new LinkedHashSet<ValueModel>());
					}
				}
			}
		}
	}

	/**
	 * Builds the key used for level lookups: trimmed bean name, then discriminators, then
	 * variables. Example: name "a" with no discriminators and heatCalculationType "x" gives
	 * "a(x)", and with specType "y" as well it gives "a(x)(y)".
	 */
	public String getFormulaName(ValueModel valueModel) {
		String formulaName;
		formulaName = valueModel.getFormula().getBeanName().trim();
		StringBuffer adaptedFormulaName = addVariables(addDiscriminators(
										formulaName,
				valueModel.getSource(),
				valueModel.getVariables()),
				valueModel.getVariables(),
				formulaName);
		if (adaptedFormulaName == null) {
			return formulaName;
		} else {
			return adaptedFormulaName.toString();
		}
	}

	private static StringBuffer addVariables(
			StringBuffer formulaNameWithDiscriminators,
			VariableMapFactory.VariableMap variables,
			String formulaName) {
		if (variables == null) {
			return formulaNameWithDiscriminators;
		}
		// Only these two variables affect the name; each non-empty one is appended in parentheses,
		// in this order.
		String heatCalculationType = variables.get("heatCalculationType");
		String specType = variables.get("specType");
		if (StringUtils.isEmpty(heatCalculationType) && StringUtils.isEmpty(specType)) {
			// no special variables here;
			return formulaNameWithDiscriminators;
		} else if (formulaNameWithDiscriminators == null) {
			formulaNameWithDiscriminators = new StringBuffer(formulaName);
		}
		if (StringUtils.isNotEmpty(heatCalculationType)) {
			formulaNameWithDiscriminators.append("(").append(heatCalculationType).append(")");
		}
		if (StringUtils.isNotEmpty(specType)) {
			formulaNameWithDiscriminators.append("(").append(specType).append(")");
		}
		return formulaNameWithDiscriminators;
	}

	/**
	 * Empty by default, so addDiscriminators returns null and the name is left unchanged.
	 * Subclasses may map a formula name to a list of discriminator property paths.
	 */
	protected Map<String, List<String>> getDiscriminatorProperties() {
		return Collections.emptyMap();
	}

	/**
	 * adds discriminators to the name the of a formula based on properties for
	 * a specific pace-object.
	 * 
	 * E.g. if we have a pace-form with an embedded component with a nav you can
	 * have two widgets/value-models referring to nav:nav_voll , one within the
	 * fields of the pace-form and one within the embedded component:
	 * nav_voll(formform), nav_voll(formcomp). Then they will always be in the
	 * right order.
	 * 
	 * If the same widgets share a calculationEngine we get a problem: we want
	 * the value of nav_voll(formcomp) to be put on the UI of the
	 * pace-component, but the engine could be already calculating on
	 * nav_voll(formform) for the value of nav_voll of the embedded
	 * pace-component.
	 * 
	 * @return the formula name with discriminators, or null if no
	 *         discriminator properties are defined for the formula.
	 */
	private StringBuffer addDiscriminators(String formulaName,
			Object sourceObject, VariableMapFactory.VariableMap variables) {
		// Each property adds "name#value", joined by "|" inside one pair of parentheses. The raw
		// name, with any "?" or "%" prefix, is appended, while lookup uses the resolved name.
		// Example: ["class","?x"] on an object without x gives "f(class#<class name>|?x)".
		List<String> discriminatorPropertyNames = getDiscriminatorProperties()
				.get(formulaName);
		if (discriminatorPropertyNames == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(formulaName);
		sb.append("(");
		boolean isFirst = true;
		for (String discriminatorPropertyName : discriminatorPropertyNames) {
			if (!isFirst) {
				sb.append("|");
			}
			isFirst = false;
			boolean isOptionalProperty = discriminatorPropertyName
					.startsWith("?");
			// The first "?" is stripped and variables are applied to form the name that is
			// actually looked up.
			String resolvedDiscriminatorPropertyName = VariableUtil
					.applyVariables(discriminatorPropertyName.replaceFirst("\\?",
							""), variables);
			sb.append(discriminatorPropertyName);
			final Object value;
			try {
				if ("class".equals(resolvedDiscriminatorPropertyName)) {
					value = sourceObject.getClass().getName();
				} else if (discriminatorPropertyName.startsWith("%")) {
					value = resolvedDiscriminatorPropertyName;
				} else {
					value = PropertyUtils.getNestedProperty(sourceObject,
							resolvedDiscriminatorPropertyName);
				}
				// When any exception below is caught, the name stays without a "#value" part; a
				// missing optional property is not logged.
				sb.append("#").append(value);
			} catch (IllegalAccessException e) {
				Log.error(PrioritySingleCalculationCalculationEngineImpl.class,
						e, "property " + resolvedDiscriminatorPropertyName
								+ " on object of " + sourceObject.getClass());
			} catch (InvocationTargetException e) {
				Log.error(PrioritySingleCalculationCalculationEngineImpl.class,
						e, "property " + resolvedDiscriminatorPropertyName
								+ " on object of " + sourceObject.getClass());

			} catch (NoSuchMethodException e) {
				if (!isOptionalProperty) {
					Log.error(
							PrioritySingleCalculationCalculationEngineImpl.class,
							e, "property "
									+ resolvedDiscriminatorPropertyName
									+ " on object of " + sourceObject.getClass());
				}
			} catch (NestedNullException e) {
				// null within the property path: no discriminator value
			}
		}
		sb.append(")");
		return sb;
	}

	@Override
	public void forceToBeIdle(Throwable e) {
		// Loops until size is 0, logging and ignoring each RuntimeException. While paused, the
		// loop stops and queued work is calculated when the engine is resumed.
		if (isCalculating) {
			// While isCalculating is set, tryCalculation returns at once, so the loop below could
			// make no progress.
			throw new IllegalStateException(
					"forceToBeIdle() was called during calculating");
		}
		Log.error(
				this,
				e,
				"EXCEPTION catched: forceToBeIdle() will be executed. All following RuntimeException will be ignored.");
		while (!isIdle() && !isPaused) {
			try {
				tryCalculation();
			} catch (RuntimeException ex) {
				// most of these will be triggered by the original exception e
				Log.error(this, ex,
						"IGNORING Exception during forceToBeIdle()");
			}
		}
	}

	/**
	 * Links the analyser back to this engine and writes its levels immediately; passing null makes
	 * level lookups fall back to the formula map alone.
	 */
	public void setAnalyser(FormulaLevelAnalyser analyser) {
		synchronized (this) {
			this.analyser = analyser;
			if (analyser != null) {
				analyser.setCalculationEngine(this);
				analyser.writeLevels(true);
			}
		}
	}

	@Override
	public int getSize() {
		return size;
	}

}
