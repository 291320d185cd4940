package com.jalveria.mrw.pace.gui.util;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.JLabel;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class LabelUtil {

	private LabelUtil() {
	}

	/**
	 * Convert a text String to a html String. Escapes all html and
	 * replaces new lines \n with <br/>. On null, returns an empty
	 * String. Text that already contains <html> is returned unchanged.
	 * 
	 * @param text the text to convert
	 * @return the html label text
	 */
	public static String convertToHtmlLabel(String text) {
		if (text == null) {
			return "";
		}
		// The check is case-sensitive and matches <html> anywhere in the text.
		if (text.contains("<html>")) {
			// already html
			return text;
		}
		StringBuffer label = new StringBuffer();
		label.append("<html>");
		// Escaping happens before the line breaks are inserted, so the <br/> tags are not escaped.
		// For example, "a<b\nc" becomes "<html>a&lt;b<br/>c</html>".
		label.append(StringEscapeUtils.escapeHtml(text)
				.replaceAll("\n", "<br/>"));
		label.append("</html>");

		return label.toString();
	}

	/**
	 * Sets the preferred height of the label so that it fits the given
	 * number of lines.
	 * 
	 * @param rendererLabel the label to size
	 * @param nrOfLines the number of lines to make room for
	 */
	public static void setPreferredSizeForMultiplelines(JLabel rendererLabel,
			int nrOfLines) {
		// default preferred size
		String oldText = rendererLabel.getText();
		// An empty label measures only its insets, so "X" is measured instead to get a single
		// line's height. The original text is restored right after.
		if (StringUtils.isEmpty(oldText)) {
			rendererLabel.setText("X");
		}
		Dimension preferredSize = rendererLabel.getPreferredSize();
		rendererLabel.setText(oldText);
				
		FontMetrics fontMetrics = rendererLabel
				.getFontMetrics(rendererLabel.getFont());
		// Each extra line adds the font height plus 4 pixels. For example, with a base height of
		// 16, a font height of 15 and 3 lines, the result is 16 + 19 * 2 = 54.
		int height = fontMetrics.getHeight() + 4;
		rendererLabel.setPreferredSize(new Dimension(preferredSize.width,
				preferredSize.height + (height * (nrOfLines - 1))));
	}

	/**
	 * Converts String values to html labels; other values are returned unchanged.
	 * 
	 * @param value the value to convert
	 * @return the converted value
	 */
	public static <T> T convertValueToHtml(T value) {
		// Null and non-String values are returned unchanged.
		if (value instanceof String){
			return (T) LabelUtil.convertToHtmlLabel((String)value);
		}
		return value;
	}

}
