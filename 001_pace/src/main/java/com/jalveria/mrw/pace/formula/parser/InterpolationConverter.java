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
		// Expects four fields, each a decimal or the literal "null", e.g. "1.5;null;2;3". '[', ';'
		// and ']' each act as a delimiter, and empty fields are skipped.
		StringTokenizer st = new StringTokenizer(s, DELIMS, false);
		// Checked only with assertions enabled. Otherwise fewer than four fields throw
		// NoSuchElementException, and extra fields are ignored.
		assert st.countTokens() == 4 : "4 tokens expected, but found"
				+ st.countTokens();
		String h00 = st.nextToken();
		String h01 = st.nextToken();
		String h10 = st.nextToken();
		String h11 = st.nextToken();
		return new Interpolation(h00.equals("null") ? null : new BigDecimal(
				h00), h01.equals("null") ? null : new BigDecimal(h01), h10
				.equals("null") ? null : new BigDecimal(h10), h11
				.equals("null") ? null : new BigDecimal(h11));
	}

	@Override
	public String toString(Interpolation carrier) {
		return carrier.toString();
	}

	public static InterpolationConverter instance() {
		return instance;
	}
}
