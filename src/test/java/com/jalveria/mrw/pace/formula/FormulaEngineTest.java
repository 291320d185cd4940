/*
 * Checks the formula engine through the factory of the shared test context. Value models are built
 * over a FormulaTestBean and their values and errors are read. Then the bean is changed and the
 * model is read again to see it follow. One test ties a validator to a validation model and
 * records its property-change events. Another parses formula and lookup texts and writes them
 * back, expecting the exact input under a def header.
 */
package com.jalveria.mrw.pace.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.error.DivByZeroFormulaError;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationFormulaError;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.value.ValidationValueModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The engine's jobs on formula/engine.formula: errors, validation, writing back.
 */
public class FormulaEngineTest {
	/**
	 * Set once in startContext before any test runs, so every test of the class shares the same
	 * factory and its formula models.
	 */
	private static FormulaFactory factory;

	@BeforeClass
	public static void startContext() throws Exception {
		factory = FormulaTestContext.formulaFactory();
	}

	/**
	 * A null string leaves that property null instead of reaching the BigDecimal constructor,
	 * which would throw; bean("1", null) gives a=1 and b=null.
	 */
	static FormulaTestBean bean(String a, String b) {
		FormulaTestBean bean = new FormulaTestBean();
		bean.setA(a == null ? null : new BigDecimal(a));
		bean.setB(b == null ? null : new BigDecimal(b));
		return bean;
	}

	static void assertDecimal(String expected, Object actual) {
		// compareTo ignores scale, so "0.25" matches a result of 0.250 where equals would fail;
		// the expected string doubles as the failure message.
		assertEquals(expected, 0, new BigDecimal(expected).compareTo((BigDecimal) actual));
	}

	private static List<Object> recordValues(Object bean, final String property) {
		// Values are kept in arrival order, so the last element is the newest; the cast requires
		// the object to implement JavaBean.
		final List<Object> values = new ArrayList<Object>();
		((JavaBean) bean).addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Events for other properties are dropped, so the list holds only values of the
				// named property.
				if (property.equals(evt.getPropertyName())) {
					values.add(evt.getNewValue());
				}
			}
		});
		return values;
	}

	@Test
	public void divisionByZeroGivesItsErrorUntilMended() {
		// b=0 makes the "ratio" formula divide by zero.
		FormulaTestBean bean = bean("1", "0");
		ValueModel ratio = factory.getValueModel("ratio", bean);
		// The error shows as a null value with exactly one error, of the division-by-zero kind.
		assertNull(ratio.getValue());
		assertEquals(1, ratio.getErrors().size());
		assertTrue(ratio.getErrors().iterator().next() instanceof DivByZeroFormulaError);

		// Only the bean changes here, with no call on the model, yet the model is expected to read
		// 1 / 4 = 0.25 with no errors left.
		bean.setB(new BigDecimal("4"));

		assertDecimal("0.25", ratio.getValue());
		assertFalse(ratio.hasErrors());
	}

	@Test
	public void validationFailsAndPasses() {
		// a=-1 makes the "aPositive" validation fail.
		FormulaTestBean bean = bean("-1", null);
		ValueModel positive = factory.getValueModel("aPositive", bean);
		Validator validator = factory.getValidatorFactory().createValidator("validationOk", (ValidationValueModel) positive);
		// Listening starts only after the validator exists, so only the changes caused by the
		// later setA are recorded.
		List<Object> okChanges = recordValues(validator, "validationOk");
		assertFalse(validator.isValidationOk());
		FormulaError error = positive.getErrors().iterator().next();
		assertTrue(error instanceof ValidationFormulaError);

		// a=5 passes; the validator flag, its last recorded event and the model's value must all
		// turn true.
		bean.setA(new BigDecimal("5"));

		assertTrue(validator.isValidationOk());
		assertEquals(Boolean.TRUE, okChanges.get(okChanges.size() - 1));
		assertEquals(Boolean.TRUE, positive.getValue());
	}

	@Test
	public void writtenFormulaAndTableEqualTheirSource() throws Exception {
		FormulaParser parser = FormulaParser.instance();
		// The text is laid out as the writer lays it out, with line breaks and two spaces per
		// nesting level, because the check compares whole strings.
		String formula = "if (\n  compare(GT,\n    property(a),\n    constant(BigDecimal:10))) {\n  lookup(rate,kind)\n} {\n"
				+ "  divide(\n    property(a),\n    property(b))\n}";
		StringWriter written = new StringWriter();
		parser.write(written, parser.parseFormula("banded", null, formula));
		// The writer puts the header def(FORMULA=name) and a line break before the body, which
		// must come back unchanged.
		assertEquals("def(FORMULA=banded) :\n" + formula, written.toString());

		String table = "  valueLookup(BigDecimal) {\n    row(<10|BigDecimal:1),\n    row(>=10&&<20|BigDecimal:2),\n    row(default|BigDecimal:3)}";
		StringWriter tableWritten = new StringWriter();
		parser.write(tableWritten, parser.parseLookup("band", table));
		assertEquals("def(LOOKUP=band) :\n" + table, tableWritten.toString());

		// The second argument true marks the property as optional, and writing must keep that
		// flag.
		String optional = "property(missing,true)";
		StringWriter optionalWritten = new StringWriter();
		parser.write(optionalWritten, parser.parseFormula("optional", null, optional));
		assertEquals("def(FORMULA=optional) :\n" + optional, optionalWritten.toString());

		// [0;HALF_UP] gives the lookup's result type a scale and a rounding mode, which the writer
		// must emit in the same bracket form.
		String scaledTable = "  valueLookup(BigDecimal[0;HALF_UP]) {\n    row(<10|BigDecimal:1),\n    row(default|BigDecimal:3)}";
		StringWriter scaledWritten = new StringWriter();
		parser.write(scaledWritten, parser.parseLookup("scaledBand", scaledTable));
		assertEquals("def(LOOKUP=scaledBand) :\n" + scaledTable, scaledWritten.toString());
	}
}
