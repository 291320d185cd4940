/*
 * A plain text document that cuts each insert short so that inserting never grows the text past
 * maxLength. The second constructor seeds the document through the same truncating insertString.
 */
package com.jalveria.mrw.pace.gui.util;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.apache.commons.lang.StringUtils;

public class MaximumLengthDocument extends PlainDocument {

	private static final long serialVersionUID = 1L;
	
	private int maxLength;
	
	public MaximumLengthDocument(int maxLength){
		this.maxLength=maxLength;
	}
	
	public MaximumLengthDocument(int maxLength, String originalValue){
		this.maxLength = maxLength;
		try {
			insertString(0, originalValue, null);
		} catch (BadLocationException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void insertString(int offset, String text, AttributeSet a)
			throws BadLocationException {
		if(StringUtils.isEmpty(text)){
			return;
		}
		// truncate the inserted text to the room left in the document
		int currentLength = getLength();
		// Math.max keeps the room at zero if the text is already too long. For example, with
		// maxLength 5 and length 3, inserting "abcd" keeps only "ab".
		int lengthLeft = Math.max(0, maxLength-currentLength);
		if (text.length()<=lengthLeft){
			super.insertString(offset, text, a);			
		} else {
			super.insertString(offset, text.substring(0, lengthLeft), a);
		}

	}

}
