package com.jalveria.mrw.pace.gui.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.ParseException;

/**
 * Displays a value multiplied by factor with a trailing "%" and parses by dividing by it. With
 * factor 100, 0.25 shows as "25%".
 */
public class PercentageBigDecimalFormatter extends BigDecimalFormatter {

	private static final long serialVersionUID = 1L;

	private final BigDecimal factor;

	public PercentageBigDecimalFormatter(final BigDecimal factor) {
		this.factor = factor;
	}

	public PercentageBigDecimalFormatter(final BigDecimal factor, final MathContext mathContext) {
		super(mathContext);
		this.factor = factor;
	}

	public PercentageBigDecimalFormatter(final BigDecimal factor, final MathContext mathContext, final int scale) {
		super(mathContext, scale);
		this.factor = factor;
	}

	@Override
	public Object stringToValue(String text) throws ParseException {
		// A single trailing "%" is optional when parsing.
		if(text.endsWith("%")) {
			text = text.substring(0, text.length() - 1);
		}
		final BigDecimal number = (BigDecimal)super.stringToValue(text);
		if(number != null) {
			// factor must be non-zero. divide without a MathContext throws ArithmeticException for
			// a non-terminating quotient, e.g. factor 3 and input 1.
			return number.divide(this.factor);
		}
		return null;
	}

	@Override
	public String valueToString(Object value, final boolean showGrouping) {
		if(value instanceof BigDecimal) {
			value = ((BigDecimal)value).multiply(this.factor);
		}
		String s = super.valueToString(value, showGrouping);
		// No "%" on null or empty text, so an empty field stays empty.
		if(!((s == null) || (s.length() == 0))) {
			s += "%";
		}
		return s;
	}

	/**
	 * Check if a string buffer contains a legal number.
	 * 
	 * @param string
	 *            string buffer to check
	 * @return true if the string buffer contains a legal number, false otherwise
	 */
	@Override
	public boolean isLegal(final StringBuffer string) {
		final StringBuffer sb = new StringBuffer(string);

		// A trailing "%0" and then a trailing "%" are removed, so "50%" and "50%0" are both
		// checked as "50".
		if((sb.length() >= 2) && (sb.charAt(sb.length() - 1) == '0') && (sb.charAt(sb.length() - 2) == '%')) {
			sb.setLength(sb.length() - 2);
		}
		if((sb.length() >= 1) && (sb.charAt(sb.length() - 1) == '%')) {
			sb.setLength(sb.length() - 1);
		}
		// Partial input ending in a non-digit, such as "12." or "-", is checked as "12.0" or "-0".
		if((sb.length() >= 1) && !Character.isDigit(sb.charAt(sb.length() - 1))) {
			sb.append('0');
		}

		// digit-wise check that the leading integer part does not exceed 100
		if(sb.length() >= 3) {
			// Only digits before the first non-digit count: "101" is rejected, while "100.5" stops
			// at '.' with 100 and passes this check.
			int value = 0;
			for(int i = 0; i < sb.length(); i++) {
				final char c = sb.charAt(i);
				if(!Character.isDigit(c)) {
					break; // break out of for loop
				}
				value = value * 10 + Character.getNumericValue(c);
				if(value > 100) {
					return false; // and also break out of instance method
				}
			}
		}

		return super.isLegal(sb);
	}

}
