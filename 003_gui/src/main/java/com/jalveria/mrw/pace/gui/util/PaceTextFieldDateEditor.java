/*
 * Date text field that stores dates truncated to midnight. It clears its date to null whenever its
 * text is empty after focus loss, an action event or any change of the selectable range.
 */
package com.jalveria.mrw.pace.gui.util;

import com.toedter.calendar.JTextFieldDateEditor;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class PaceTextFieldDateEditor extends JTextFieldDateEditor {

	private static final long serialVersionUID = 1L;

	@Override
	public void focusLost(final FocusEvent focusEvent) {
		super.focusLost(focusEvent);

		checkEmptyDate();
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		super.actionPerformed(e);

		checkEmptyDate();
	}

	@Override
	public void setMaxSelectableDate(final Date max) {
		super.setMaxSelectableDate(max);

		checkEmptyDate();
	}

	@Override
	public void setMinSelectableDate(final Date min) {
		super.setMinSelectableDate(min);

		checkEmptyDate();
	}

	@Override
	public void setSelectableDateRange(final Date min, final Date max) {
		super.setSelectableDateRange(min, max);

		checkEmptyDate();
	}

	/**
	 * DateUtils.truncate with Calendar.DATE drops the time of day, so 14:35:10 becomes 00:00:00 of
	 * the same day; null passes through unchanged.
	 */
	@Override
	protected void setDate(final Date date, final boolean firePropertyChange) {
		super.setDate(date == null ? null : DateUtils.truncate(date, Calendar.DATE), firePropertyChange);
	}

	/**
	 * StringUtils.isEmpty is true for null or "" but not for blanks; firing the property change
	 * lets listeners see the cleared date.
	 */
	private void checkEmptyDate() {
		if(StringUtils.isEmpty(getText())) {
			// if the text field is empty, set the date attribute of this
			// editor explicitly to null

			setDate(null, true);
		}
	}
}
