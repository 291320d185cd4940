package com.jalveria.mrw.pace.gui.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain document that refuses any insertion whose resulting text the formatter rejects.
 */
public class BigDecimalDocument extends PlainDocument {
    /** for serialisation */
    private static final long serialVersionUID = 1L;
    private final BigDecimalFormatter bigDecimalFormatter;

    private StringBuffer scratchBuffer = new StringBuffer();

    /**
     * @param bigDecimalFormatter
     */
    public BigDecimalDocument(BigDecimalFormatter bigDecimalFormatter) {
        super();
        this.bigDecimalFormatter = bigDecimalFormatter;
    }

    @Override
    public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException
    {
        if (text == null) {
            return;
        }

        // uses a scratch buffer to avoid heavy creation of objects in the case of long strings
        /*
         * text could have arbitrarily many digits including leading zeros, we rely on BigDecimal to handle this
         */

        scratchBuffer.setLength(0);

        try {
            // we first get the existing text
            scratchBuffer.append(getText(0, getLength()));

            // then insert the new text
            scratchBuffer.insert(offset, text);
            // a string that does not end in a digit gets a trailing zero so the intermediate text is not rejected
            if (Character.isDigit(scratchBuffer.charAt(scratchBuffer.length() - 1))) {
                // ok
            }
            else {
                // Text ending in a separator or sign, such as "1." or "-", is checked as "1.0" or
                // "-0", so typing can continue.
                scratchBuffer.append('0');
            }

            // isLegal may rewrite the buffer, for example a comma to a dot, but the text actually
            // inserted is the original one.
            if (!bigDecimalFormatter.isLegal(scratchBuffer)) {
                return; // method contract: silently return when operation can't be performed
            }
        }
        catch (BadLocationException ble) // should never happen
        {
            return; // just return
        }
        catch (StringIndexOutOfBoundsException e) {
            // An insert that leaves the text empty makes charAt(-1) throw, so it is dropped here,
            // as is an offset past the end.
            return;
        }

        super.insertString(offset, text, attr);
    }

}
