/*
 * Checks corrected behaviours of the formula engine, one case per test, mostly with formulas from
 * the shared test context and beans from FormulaEngineTest.bean. The engine tests pause an engine,
 * queue a value model and unpause it. They then expect the queue to be drained and the value
 * computed. Other tests cover parsing, optional properties, list sub-formula sources, lookups with
 * overlapping groups and the variables gathered for recursive formulas. One test reaches a private
 * method by reflection, so that method's name is fixed.
 */
package com.jalveria.mrw.pace.formula;

import static com.jalveria.mrw.pace.formula.FormulaEngineTest.assertDecimal;
import static com.jalveria.mrw.pace.formula.FormulaEngineTest.bean;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalveria.mrw.pace.formula.CalculationEngine.CalculationReason;
import com.jalveria.mrw.pace.formula.lookup.ValueLookup;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.model.SubFormulaModel;
import com.jalveria.mrw.pace.formula.model.ValueLookupFormulaModel;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.supervaluemodel.LazyLoadingListSubFormulaSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One test per mended slip of the formula engine.
 */
public class FormulaSlipsTest {
	/**
	 * Set once before the tests run and shared by all of them.
	 */
	private static FormulaFactory factory;

	@BeforeClass
	public static void startContext() throws Exception {
		factory = FormulaTestContext.formulaFactory();
	}

	private static ValueModel unqueuedValueModel(String formula) {
		// Skips factory.getValueModel and builds the model straight from its formula model over
		// a=1, b=2 with an empty variable map, so a test can hand it to an engine of its own.
		return factory.getFormulaModelMap().get(formula).getValueModel(bean("1", "2"), VariableMapFactory.EMPTY_VARIABLE_MAP);
	}

	@Test
	public void ifRejectsWrongArityAndBrackets() {
		// One argument, four arguments, and a bracketed part where braces belong; each text must
		// throw FormulaNodeParseException.
		for (String text : new String[] { "if(property(a))", "if(property(a),property(b),property(a),property(b))",
				"if(property(a)){property(b)}(property(a))" }) {
			try {
				FormulaParser.instance().parseFormula("badIf", null, text);
				// Reached only if the text parsed.
				fail(text + " accepted");
			} catch (FormulaNodeParseException expected) {
				// no parser takes it
			}
		}
	}

	@Test
	public void subFormulaKeepsItsFirstVariable() {
		// For a=2 and b=3 the result is 2 * 3 = 6.
		assertDecimal("6", factory.getValueModel("productOfAB", bean("2", "3")).getValue());
	}

	@Test
	public void ignoredInvalidPropertyGivesNull() {
		// The new bean lacks the property the formula names; as an optional property it must give
		// null with no error.
		ValueModel optional = factory.getValueModel("optionalMissing", new FormulaTestBean());
		assertNull(optional.getValue());
		assertFalse(optional.hasErrors());
	}

	@Test
	public void immediateEngineEmptiesItsQueueOnUnpause() {
		ImmediateCalculationEngineImpl engine = new ImmediateCalculationEngineImpl();
		ValueModel total = unqueuedValueModel("total");
		// While paused, adding only queues the model; unpausing must compute it, giving 5 for a=1,
		// b=2.
		engine.setPaused(true);
		engine.addNewCalculation(total, CalculationReason.VALUE_MODEL_DIRTY);
		engine.setPaused(false);
		assertDecimal("5", total.getValue());
		// Idle with size 0 shows the queue was emptied on unpause.
		assertTrue(engine.isIdle());
		assertEquals(0, engine.getSize());
	}

	@Test
	public void iterationEngineCalculatesWhatItQueuedOnUnpause() throws Exception {
		FormulaModel iterative = FormulaParser.instance().parseFormula("iterativeSum", null, "add(property(a), property(b))");
		// The parsed model needs the factory before it can build value models.
		iterative.setFormulaFactory(factory);
		iterative.setIterativeType(FormulaModel.IterativeType.ITERATING);
		ValueModel sum = iterative.getValueModel(bean("1", "2"), VariableMapFactory.EMPTY_VARIABLE_MAP);
		IterationImmediateCalculationEngineImpl engine = new IterationImmediateCalculationEngineImpl();
		engine.setPaused(true);
		engine.addNewCalculation(sum, CalculationReason.ASSURE_CALCULATED);
		// Still paused, so nothing has been computed yet.
		assertNull(sum.getValue());
		engine.setPaused(false);
		// After unpausing: 1 + 2 = 3.
		assertDecimal("3", sum.getValue());
	}

	@Test
	public void priorityEngineCountsAModelMergedFromTwoLevelsOnce() throws Exception {
		PrioritySingleCalculationCalculationEngineImpl engine = new PrioritySingleCalculationCalculationEngineImpl();
		Map<String, Integer> levels = new HashMap<String, Integer>();
		// The test changes this map below, so the same model is queued once at level 1 and once at
		// level 2.
		levels.put("total", 1);
		engine.setFormulaLevels(levels);
		ValueModel total = unqueuedValueModel("total");
		engine.setPaused(true);
		engine.addNewCalculation(total, CalculationReason.VALUE_MODEL_DIRTY);
		levels.put("total", 2);
		engine.addNewCalculation(total, CalculationReason.VALUE_MODEL_DIRTY);
		// the analyser rebuilds the queue this way when levels change during a calculation
		Method rebuild = engine.getClass().getDeclaredMethod("rebuildToBeCalculated");
		rebuild.setAccessible(true);
		rebuild.invoke(engine);
		// Merged across both levels, the model must be counted once.
		assertEquals(1, engine.getSize());
		engine.setPaused(false);
		assertTrue(engine.isIdle());
	}

	@Test
	public void lazyListClosesTheRangeAtItsEnd() {
		FormulaTestBean bean = new FormulaTestBean();
		// Three items with values 1, 2 and 4 at indexes 0 to 2.
		for (String value : new String[] { "1", "2", "4" }) {
			bean.getItems().add(new FormulaTestBean(new BigDecimal(value), null));
		}
		SuperValueModel first = (SuperValueModel) factory.getValueModel("firstItem", bean);
		assertDecimal("1", first.getValue());
		// A list source over the items for the itemValue formula, tied to the firstItem model.
		LazyLoadingListSubFormulaSource source = LazyLoadingListSubFormulaSource.get_2(bean.getItems(), "itemValue", first);
		// as at the start of a calculation, then a model created for the last element: [vm, null, vm]
		source.setUsed(false);
		source.getValueModel(2);
		Set<String> names = new TreeSet<String>();
		source.addSourcePropertyNames(names);
		// The gathered names must cover index 2, which has a model, and stop short of index 1,
		// which has none.
		assertTrue(names.toString(), names.contains("items[2].value"));
		assertFalse(names.toString(), names.contains("items[1].value"));
	}

	@Test
	public void findIndexCountsSkippedNulls() {
		FormulaTestBean bean = new FormulaTestBean();
		// The first item's flag is null and the second's is TRUE; the expected index 1 shows that
		// the skipped null item is still counted.
		bean.getItems().add(new FormulaTestBean(null, null));
		bean.getItems().add(new FormulaTestBean(null, Boolean.TRUE));
		assertEquals(1, factory.getValueModel("lastTrue", bean).getValue());
	}

	@Test
	public void recursionKeepsTheRegatheredInfluencingVariables() {
		Map<String, FormulaModel> models = factory.getFormulaModelMap();
		// After recursion ringB must keep b and c, and loop must keep b, c and l.
		assertEquals(new TreeSet<String>(Arrays.asList("b", "c")), models.get("ringB").getInfluencingVariables());
		assertEquals(new TreeSet<String>(Arrays.asList("b", "c", "l")), models.get("loop").getInfluencingVariables());
	}

	/** Of two valid groups in a column, one without a row under the group found before does not count. */
	@Test
	public void lookupIgnoresASecondValidGroupWithoutEntryAtItsLevel() throws Exception {
		// Both tables must give the same answer with the second column's groups swapped between
		// the rows.
		for (String table : new String[] {
				"valueLookup(BigDecimal,BigDecimal){row(<10|<5|BigDecimal:1),row(>=10|>=3|BigDecimal:2)}",
				"valueLookup(BigDecimal,BigDecimal){row(<10|>=3|BigDecimal:1),row(>=10|<5|BigDecimal:2)}" }) {
			ValueLookup lookup = (ValueLookup) FormulaParser.instance().parseLookup("overlap", table);
			// a=7 only matches <10; b=4 matches both groups of the second column, but under <10 only one has a row
			Object value = lookup.lookup(bean("7", "4"), Arrays.asList("a", "b"), null,
					VariableMapFactory.EMPTY_VARIABLE_MAP, factory.getVariableResolver());
			// Only the row under <10 applies, giving 1.
			assertDecimal("1", value);
		}
	}

	/** An empty functionProperties() reads as the plain lookup; a sub-formula variable may be given an empty value. */
	@Test
	public void parserTakesEmptyFunctionPropertiesAndEmptyVariableValues() throws Exception {
		factory.getFormulaModelMap(); // table "rate" is known
		ValueLookupFormulaModel lookup = (ValueLookupFormulaModel) FormulaParser.instance().parseFormula("plainRate", null,
				"lookup(rate, kind, functionProperties())");
		// Only "kind" is a property; the empty functionProperties() adds no names.
		assertEquals(Arrays.asList("kind"), lookup.getProperties());
		assertTrue(lookup.getFunctionPropertyNames().isEmpty());

		// y= with nothing after it must still parse, and the model keeps product as the formula's
		// name.
		FormulaModel subFormula = FormulaParser.instance().parseFormula("emptyY", null, "subFormula(product, x=a, y=)");
		assertEquals("product", ((SubFormulaModel) subFormula).getFormulaName());
	}
}
