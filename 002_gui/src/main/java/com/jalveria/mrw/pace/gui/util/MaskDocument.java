/*
 * A plain text document that accepts an insertion only if the whole resulting text parses under
 * the given MaskFormatter, so typing or pasting text that breaks the mask is ignored. Only
 * insertions are checked.
 */
package com.jalveria.mrw.pace.gui.util;

import java.text.ParseException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.MaskFormatter;
import javax.swing.text.PlainDocument;

public class MaskDocument extends PlainDocument {
	private static final long serialVersionUID = 1L;
	private final MaskFormatter maskFormatter;
	private StringBuffer scratchBuffer = new StringBuffer();

	public MaskDocument(MaskFormatter mf) {
		maskFormatter = mf;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		// The buffer is reused across calls, so it is emptied before the candidate text is built.
		scratchBuffer.setLength(0);
		try {
			scratchBuffer.append(getText(0, getLength()));
			// The candidate is the current text with str placed at offs. An offs past the end
			// throws StringIndexOutOfBoundsException, and the insert is then discarded.
			scratchBuffer.insert(offs, str);
			try {
				// Only whether parsing succeeds matters; the parsed value is discarded.
				maskFormatter.stringToValue(scratchBuffer.toString());
			} catch (ParseException e) {
				return;
			}
		} catch (BadLocationException e) {
			return;
		} catch (StringIndexOutOfBoundsException e) {
			return;
		}
		super.insertString(offs, str, a);
	}
}
