package com.jalveria.mrw.pace.gui.util;

import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.Log;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * Parses and formats BigDecimal values. The MathContext precision is used as the number of decimal
 * places, not as significant digits.
 */
public class BigDecimalFormatter extends JFormattedTextField.AbstractFormatter {
    private static final long serialVersionUID = 1L;

    /**
     * mathContext used for formatting
     */
    private MathContext mathContext = null;

    /** true if negative values are allowed to input */
    private boolean negativeAllowed = true;

    /** overwrite scale because scale could be different than precision */
    private int scale = -1;

    /** true if grouping is allowed */
    private boolean groupingAllowed = true;

    /**
     *
     * @return the mathContext
     */
    public MathContext getMathContext() {
        // Taken lazily from the "formulaMathContext" bean when no context was given.
        if (mathContext == null) {
            setMathContext((MathContext) ApplicationContextHelper.getBean("formulaMathContext")); //$NON-NLS-1$
        }
        return mathContext;
    }

    public void setMathContext(MathContext mathContext) {
        this.mathContext = mathContext;
    }

    /**
     * Creates a new instance of {@code BigDecimalFormatter}.
     */
    public BigDecimalFormatter() {
        // intentionally left empty
    }

    /**
     * Creates a new instance of {@code BigDecimalFormatter} with custom MathContext
     */
    public BigDecimalFormatter(MathContext mathContext) {
        setMathContext(mathContext);
    }

    /**
     * Constructs a new instance of the class with the specified {@code MathContext} and scale for rounding.
     *
     * @param mathContext contains the {@code precision} and {@code roundingMode} and is used for rounding
     * @param scale       defines how many decimals after comma are shown
     */
    public BigDecimalFormatter(MathContext mathContext, int scale) {
        setMathContext(mathContext);
        this.scale = scale;
    }

    @Override
    public Object stringToValue(String text) throws ParseException {
        text = removeGroupingCharacters(text);
        // After grouping removal, whichever separator remains is read as the decimal point.
        String number = text.trim().replace(',', '.');
        if (number.length() == 0) {
            return null;
        }

        if (number.startsWith(".")) { //$NON-NLS-1$
            // Example: ".5" becomes "0.5".
            number = "0" + number; //$NON-NLS-1$
        }

        // create a big decimal
        try {
            return roundAndScale(new BigDecimal(number));

        }
        catch (NumberFormatException nfe) {
            Log.error(this, nfe, "Parsing " + text + " to " + number + " "
                    + getMathContext().getPrecision());
            // Unparseable text yields null after logging, not a ParseException.
            return null;
        }
    }

    /**
     * remove grouping characters
     *
     * @param text
     */
    private String removeGroupingCharacters(String text) {
        // With scale and precision 0 every dot and comma is dropped, so "1.5" reads as 15. Otherwise, only when
        // both symbols appear is the one occurring first treated as grouping. Example: "1.234,5"
        // becomes "1234,5" and "1,234.5" becomes "1234.5". A single kind of separator is left in
        // place.
        if (scale == 0 && getMathContext().getPrecision() == 0) {
            text = text.trim().replace(".", "");
            text = text.replace(",", "");
        }
        else {
            // If we have both symbols remove the grouping character
            int firstComma = text.indexOf(',');
            int firstDot = text.indexOf('.');

            if (firstComma >= 0 && firstDot >= 0) {
                if (firstComma > firstDot) {
                    text = text.trim().replace(".", "");
                }
                else {
                    text = text.trim().replace(",", "");
                }
            }
        }

        return text;
    }

    /**
     * round value and set the scale to the precision
     *
     * @param bigDecimal
     * @return
     */
    protected BigDecimal roundAndScale(BigDecimal bigDecimal) {
        // The precision becomes the scale. Example: with precision 3 and HALF_UP, 1.23456 gives
        // 1.235 and 2 gives 2.000.
        return bigDecimal.setScale(getMathContext().getPrecision(), getMathContext().getRoundingMode());
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        return valueToString(value, true);
    }

    protected String valueToString(Object value, boolean showGrouping) {
        if (value == null) {
            return ""; //$NON-NLS-1$
        }

        // round big decimal
        BigDecimal roundedValue = roundAndScale((BigDecimal) value);

        // create format
        final DecimalFormat format = new DecimalFormat();
        // DecimalFormat uses the default locale's symbols, so the displayed separators follow the
        // locale while parsing accepts both.
        format.setGroupingUsed(showGrouping && groupingAllowed);
        // The rounded value's scale always equals the precision, so the scale field only matters
        // when it is larger. Example: precision 2 with scale 4 shows 1.5 with four decimals.
        final int fractionDigits = Math.max(this.scale, roundedValue.scale());
        format.setMinimumFractionDigits(fractionDigits);
        format.setMaximumFractionDigits(fractionDigits);
        return format.format(roundedValue);
    }

    /**
     * Returns <tt>true</tt> if {@code value} represents a legal {@code BigDecimal} number with limitations on
     * precision and number of digits after the decimal point.
     *
     * @param value text to validate
     * @return {@code true} if value is in the right form for BigDecimal, {@code false} otherwise
     */
    public boolean isLegal(StringBuffer value) {

        // Rewrites value in place: commas become dots, and a leading "." or "-." gets a zero
        // inserted.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!Character.isDigit(c)) {
                // With precision 0 neither separator is accepted, so only integers pass.
                if ((c == '.') && (getMathContext().getPrecision() > 0)) { // only allowed if precision is larger than zero
                    // ok
                }
                else if (c == ',' && getMathContext().getPrecision() > 0) {
                    // allowed ... and convert to decimal point
                    value.setCharAt(i, '.');
                }
                else if (c == '+' && i == 0) {
                    // ok, only allowed as first character
                }
                else if (negativeAllowed && c == '-' && i == 0) {
                    // ok, only allowed as first character
                }
                else {
                    return false;
                }
            }
        }

        if (value.length() >= 2 && value.charAt(0) == '-' && value.charAt(1) == '.') {
            value.insert(1, '0');
        }

        if (value.length() >= 1 && value.charAt(0) == '.') {
            value.insert(0, '0');
        }

        try {
            // Accepted only when isScaleLegal reports false, that is when the scale does not
            // exceed the precision. Example: with precision 2, "1.23" passes and "1.234" fails.
            // Several separators make the parse fail.
            BigDecimal bigDecimal = new BigDecimal(value.toString());
            if (!isScaleLegal(bigDecimal)) {
                return true;
            }
        }
        catch (NumberFormatException nfe) {
            return false;
        }

        return false;
    }

    protected boolean isScaleLegal(BigDecimal bigDecimal) {
        if (bigDecimal.scale() > getMathContext().getPrecision()) {
            return true;
        }
        return false;
    }

    /**
     *
     * @return the negativeAllowed
     */
    public boolean isNegativeAllowed() {
        return negativeAllowed;
    }

    /**
     * @param negativeAllowed the negativeAllowed to set
     */
    public void setNegativeAllowed(boolean negativeAllowed) {
        this.negativeAllowed = negativeAllowed;
    }

    /**
     * @return true if grouping characters are allowed
     */
    public boolean isGroupingAllowed() {
        return groupingAllowed;
    }

    /**
     * @param groupingAllowed true if grouping characters are allowed
     */
    public void setGroupingAllowed(boolean groupingAllowed) {
        this.groupingAllowed = groupingAllowed;
    }

}
