/*
 * Parses a Quotient from its dividend and divisor text and formats it with the Quotient's own
 * toString.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.mrw.pace.formula.lookup.Quotient;

import java.math.BigDecimal;
import java.util.StringTokenizer;

public class QuotientConverter extends AbstractDataTypeConverter<Quotient> {

	private static QuotientConverter instance = new QuotientConverter();

	private QuotientConverter() {
	}

	private static final String DELIMS = "[;]";

	@Override
	public Quotient fromString(String s) {
		// Expects two fields, dividend then divisor, each a decimal or "null", e.g. "0.5;null".
		// '[', ';' and ']' all act as delimiters.
		StringTokenizer st = new StringTokenizer(s, DELIMS, false);
		// Checked only with assertions enabled; without them, a single field makes nextToken throw
		// NoSuchElementException, which parse wraps, and any fields past the second are ignored.
		assert st.countTokens() == 2 : "2 tokens expected, but found"
				+ st.countTokens();
		String dividend = st.nextToken();
		String divisor = st.nextToken();
		// For "[2;4]" the tokens are "2" and "4", so the result is Quotient(2, 4).
		return new Quotient(dividend.equals("null") ? null : new BigDecimal(
				dividend), divisor.equals("null") ? null : new BigDecimal(divisor));
	}

	@Override
	public String toString(Quotient carrier) {
		return carrier.toString();
	}

	public static QuotientConverter instance() {
		return instance;
	}

}
