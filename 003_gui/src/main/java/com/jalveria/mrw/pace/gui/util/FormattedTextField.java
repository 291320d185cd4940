package com.jalveria.mrw.pace.gui.util;

import javax.swing.JFormattedTextField;
import javax.swing.text.PlainDocument;

/**
 * This class is a JFormattedTextField with a fixed behaviour to work
 * well with JGoodies MVC and the fixedMasker.
 * <p>
 * The reason for this class is that there appear to be problems
 * with caret/selection_start/end when setText is called with a new
 * value. The new value is taken, but the caret is in the wrong
 * location (to often at the end to text or position 0).
 * 
 * This class keeps the old position (if possible) and puts the
 * caret at the new location.
 * 
 * This class also sets the alignment to Left.
 *
 */
public class FormattedTextField extends JFormattedTextField {

	private static final long serialVersionUID = 1L;

	public FormattedTextField(AbstractFormatter formatter,PlainDocument document) {
		super(formatter);
		setHorizontalAlignment(JFormattedTextField.LEFT);
		// Replaces the document created by the superclass; the formatter then works on the given
		// PlainDocument.
		setDocument(document);
	}

	/* (non-Javadoc)
	 * @see javax.swing.text.JTextComponent#setText(java.lang.String)
	 * 
	 * Be sure to set the caret at the old position if possible (or at the end).
	 */
	@Override
	public void setText(String t) {
		// Read before the text is replaced, since the replacement moves the caret.
		int caret = getCaretPosition();
		super.setText(t);
		// Clamped to the new length: caret 5 with new text "abc" goes to 3, the end.
		if (caret < getText().length()) {
			setCaretPosition(caret);
		} else {
			setCaretPosition(getText().length());
		}
	}
	
	
}
