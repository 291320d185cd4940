/*
 * Wraps another BigDecimalFormatter and hands it parsing, legality checks, the math context and
 * the negative flag. Printing goes through the wrapped formatter's two-argument valueToString with
 * false, which by the class comment leaves out grouping separators.
 */
package com.jalveria.mrw.pace.gui.util;

import java.math.MathContext;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * A formatter for formatting BigDecimal numbers, but printing them without
 * grouping separator.
 */
public class NonGroupingBigDecimalFormatter extends BigDecimalFormatter {
    private static final long serialVersionUID = 1L;
    /**
     * The wrapped formatter holds the real settings; this instance changes only how values are
     * printed.
     */
    private BigDecimalFormatter formatter;

    public NonGroupingBigDecimalFormatter(BigDecimalFormatter formatter) {
	this.formatter = formatter;
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
	return formatter.stringToValue(text);
    }

    @Override
    public String valueToString(Object value) throws ParseException {
	return formatter.valueToString(value, false);
    }

    @Override
    public boolean isLegal(StringBuffer value) {
	return formatter.isLegal(value);
    }

    @Override
    public MathContext getMathContext() {
	return formatter.getMathContext();
    }

    @Override
    public void setNegativeAllowed(boolean negativeAllowed) {
	formatter.setNegativeAllowed(negativeAllowed);
    }

    @Override
    public boolean isNegativeAllowed() {
	return formatter.isNegativeAllowed();
    }

    @Override
    public void install(JFormattedTextField ftf) {
	super.install(ftf);
    }

}
