/*
 * Parses interpolation parameters from four semicolon-separated fields x1, x2, y1 and y2, each a
 * decimal or the literal "null"; formatting uses the Interpolation's own toString.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.mrw.pace.formula.lookup.Interpolation;

import java.math.BigDecimal;
import java.util.StringTokenizer;

public class InterpolationConverter extends AbstractDataTypeConverter<Interpolation> {

	private static InterpolationConverter instance = new InterpolationConverter();

	private InterpolationConverter() {
	}

	private static final String DELIMS = "[;]";

	@Override
	public Interpolation fromString(String s) {
		// '[', ';' and ']' are all delimiters and empty fields are skipped, so "[1;2;null;5]"
		// yields 1, 2, null and 5.
		StringTokenizer st = new StringTokenizer(s, DELIMS, false);
		// Checked only with assertions enabled; without them, fewer than four fields make
		// nextToken throw NoSuchElementException, which parse wraps.
		assert st.countTokens() == 4 : "4 tokens expected, but found"
				+ st.countTokens();
		String x1 = st.nextToken();
		String x2 = st.nextToken();
		String y1 = st.nextToken();
		String y2 = st.nextToken();
		return new Interpolation(x1.equals("null") ? null : new BigDecimal(
				x1), x2.equals("null") ? null : new BigDecimal(x2), y1
				.equals("null") ? null : new BigDecimal(y1), y2
				.equals("null") ? null : new BigDecimal(y2));
	}

	@Override
	public String toString(Interpolation carrier) {
		return carrier.toString();
	}

	public static InterpolationConverter instance() {
		return instance;
	}
}
