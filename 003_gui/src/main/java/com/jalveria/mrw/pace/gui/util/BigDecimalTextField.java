package com.jalveria.mrw.pace.gui.util;

import com.jalveria.util.Log;
import com.jalveria.util.SoundUtil;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.PlainDocument;

/**
 * TextField component that displays numeric values as BigDecimals. Uses a grouping formatter for display and a
 * non-grouping formatter for editing. This class is NOT intended for general text editing purposes because a paste
 * operation could cause the field to contain invalid data.
 */

public class BigDecimalTextField extends JFormattedTextField implements KeyListener {

    /**
     * class id for serialization
     */
    private static final long serialVersionUID = 1L;
    protected BigDecimalFormatter displayBigDecimalFormatter = null;
    protected BigDecimalFormatter editBigDecimalFormatter = null;

    /** formatter factory to assure that getText and getValue is in sync */
    private DefaultFormatterFactory formatterFactory = null;

    /**
     * Document of the text field. Controls the input
     */
    private class BigDecimalDocument extends PlainDocument {
        /**
         * id for serialization
         */
        private static final long serialVersionUID = 1L;
        /**
         * buffer for inserting text in the formatter
         */
        private StringBuffer scratchBuffer = new StringBuffer();

        /**
         * Input is checked only while the edit formatter is active. In display mode any text is
         * inserted unchecked. A rejected insert beeps.
         */
        @Override
        public void insertString(int offset, String text, AttributeSet attr) throws BadLocationException {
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
                    scratchBuffer.append('0');
                }

                // number is not legal
                if (getFormatter().equals(editBigDecimalFormatter)) {
                    if (!editBigDecimalFormatter.isLegal(scratchBuffer)) {
                        SoundUtil.beep();
                        if (Log.isDebugEnabled(this)) {
                            Log.debug(this, "Big decimal not legal : " + scratchBuffer);
                        }
                        return; // method contract: silently return when operation can't be performed
                    }
                }
            }
            catch (BadLocationException ble) // should never happen
            {
                return; // just return
            }
            catch (StringIndexOutOfBoundsException e) {
                return;
            }

            super.insertString(offset, text, attr);
        }
    }

    /**
     * Constructs a new instance of the class with default precision 3.
     */
    public BigDecimalTextField() {
        // Precision 3 here means three decimal places, rounded HALF_UP.
        this(new MathContext(3, RoundingMode.HALF_UP));
    }

    /**
     * Constructs a new instance of the class with the specified MathContext.
     *
     * @param mathContext
     */
    public BigDecimalTextField(MathContext mathContext) {
        this(new BigDecimalFormatter(mathContext));
    }

    /**
     * Constructs a new instance of the class with the specified BigDecimalFormatter.
     *
     * @param formatter
     */
    public BigDecimalTextField(BigDecimalFormatter formatter) {
        // super(formatter) installs the formatter first. setBigDecimalFormatter then still builds
        // the factory, because displayBigDecimalFormatter is null at that point. The document is
        // replaced last, so all typed input goes through the check.
        super(formatter);
        setBigDecimalFormatter(formatter);
        setHorizontalAlignment(RIGHT);
        addKeyListener(this);
        setDocument(new BigDecimalDocument());
    }

    @Override
    public void setText(String t) {
        // Keeps the caret where it was, clamped to the new text length, so reformatting does not
        // move it to the end.
        int caret = getCaretPosition();
        super.setText(t);
        if (caret < getText().length()) {
            setCaretPosition(caret);
        }
        else {
            setCaretPosition(getText().length());
        }
    }

    @Override
    public void keyPressed(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.VK_ENTER) {
            try {
                // Enter commits the edit. A ParseException is only printed, and the value stays
                // unchanged.
                commitEdit();
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent event) {
    }

    @Override
    public void keyTyped(KeyEvent event) {
    }

    public void setMathContext(MathContext mathContext) {
        // Changes the context on the display formatter only.
        displayBigDecimalFormatter.setMathContext(mathContext);
    }

    public MathContext getMathContext() {
        return displayBigDecimalFormatter.getMathContext();
    }

    /**
     * set default formatter
     * <p>
     * Cares about switching between (non-)grouping mode for edit/view
     * 
     */
    public void setBigDecimalFormatter(AbstractFormatter format) {
        // The same instance returns early. A NonGroupingBigDecimalFormatter is reused for editing;
        // any other formatter gets a non-grouping edit formatter derived from it.
        if (format == displayBigDecimalFormatter) {
            return;
        }
        if (!(format instanceof BigDecimalFormatter)) {
            throw new IllegalArgumentException("Expected formatted of class BigDecimalFormatter instead of "
                    + format.getClass());
        }

        boolean editorActive = isEditable() && hasFocus();

        displayBigDecimalFormatter = (BigDecimalFormatter) format;
        if (displayBigDecimalFormatter instanceof NonGroupingBigDecimalFormatter) {
            editBigDecimalFormatter = displayBigDecimalFormatter;
        }
        else {
            editBigDecimalFormatter = new NonGroupingBigDecimalFormatter(displayBigDecimalFormatter);
        }

        // The edit formatter serves as default and edit formatter, the given one as display
        // formatter. An existing factory is updated in place rather than replaced.
        if (formatterFactory == null) {
            formatterFactory = new DefaultFormatterFactory(editBigDecimalFormatter,
                    displayBigDecimalFormatter,
                    editBigDecimalFormatter);
            setFormatterFactory(formatterFactory);
        }
        else {
            formatterFactory.setDisplayFormatter(displayBigDecimalFormatter);
            formatterFactory.setDefaultFormatter(editBigDecimalFormatter);
            formatterFactory.setEditFormatter(editBigDecimalFormatter);
        }

        // Applies the right formatter immediately: the edit formatter while editable and focused,
        // the display formatter otherwise.
        if (!editorActive) {
            super.setFormatter(displayBigDecimalFormatter);
        }
        else {
            super.setFormatter(editBigDecimalFormatter);
        }
    }

    /**
     * Makes the protected processKeyBinding callable from other classes.
     */
    public boolean callProcessKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        return processKeyBinding(ks, e, condition, pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
