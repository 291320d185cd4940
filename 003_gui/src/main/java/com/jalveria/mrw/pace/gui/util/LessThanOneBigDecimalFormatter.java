package com.jalveria.mrw.pace.gui.util;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Formatter that gives numbers with an absolute value of at most one a separate number of decimal
 * places.
 */
public class LessThanOneBigDecimalFormatter extends BigDecimalFormatter  {


	private static final long serialVersionUID = 1L;

	private MathContext lessThanOneMathContext=null;
	private static final BigDecimal ONE = new BigDecimal("1");
	
	public MathContext getLessThanOneMathContext() {
		// Falls back to the base MathContext when none is set, so the getter never returns null
		// unless the base does.
		if (lessThanOneMathContext==null){
			setLessThanOneMathContext(getMathContext());
		}
		return lessThanOneMathContext;
	}

	public void setLessThanOneMathContext(
			MathContext lessThanOneMathContext) {
		this.lessThanOneMathContext = lessThanOneMathContext;
	}

	public LessThanOneBigDecimalFormatter() {
		super();
	}

	public LessThanOneBigDecimalFormatter(MathContext mathContext,
			MathContext lessThanOneMathContext) {
		super(mathContext);
		setLessThanOneMathContext(lessThanOneMathContext);
	}

	public LessThanOneBigDecimalFormatter(MathContext mathContext,
			MathContext lessThanOneMathContext,
			int scale) {
		super(mathContext, scale);
		setLessThanOneMathContext(lessThanOneMathContext);
	}

	/**
	 * Round and scale a <code>BigDecimal</code> number.
	 * Numbers with an absolute value up to one are scaled to the precision
	 * of the less-than-one <code>MathContext</code>, using its rounding mode;
	 * other numbers are handled by the base class.
	 * 
	 * @param b
	 *            the <code>Number</code> to round and scale
	 */
	protected BigDecimal roundAndScale(final BigDecimal b) {
		BigDecimal newB = b;
		// The range includes -1 and 1 themselves.
		if (b.abs().compareTo(ONE)<=0){
			// The precision is used as the number of decimal places, not as significant digits.
			// For example, precision 4 with HALF_UP turns 0.123456 into 0.1235.
			newB = b.setScale(getLessThanOneMathContext().getPrecision(),  getLessThanOneMathContext().getRoundingMode());			
		} else {
			newB = super.roundAndScale(b);
		}
		return newB;
	}
	

	/**
	 * Test the scale of the <code>BigDecimal</code> number.
	 * Numbers with an absolute value up to one are checked against the
	 * precision of the less-than-one <code>MathContext</code>; other
	 * numbers are handled by the base class.
	 * 
	 * @param b
	 *            the <code>Number</code> to check
	 * @return
	 *            the result of the scale check
	 */
	protected boolean isScaleLegal(final BigDecimal b) {
		boolean isScaleLegal = false;
		// for numbers up to one, compare the scale of the number with the
		// precision of the less-than-one MathContext
		if (b.abs().compareTo(ONE)<=0){
			if (b.scale() > getLessThanOneMathContext().getPrecision()) {
				isScaleLegal = true;			
			}
		} else {
			isScaleLegal = super.isScaleLegal(b);
		}
		return isScaleLegal;
	}
}
