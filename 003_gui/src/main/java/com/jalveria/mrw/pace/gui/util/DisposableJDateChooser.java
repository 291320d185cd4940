/*
 * A JDateChooser whose constructors pass straight to the superclass, with two additions: focus
 * requests go to the date editor's UI component instead of the chooser panel, and the Disposable
 * cleanup hook maps to JDateChooser.cleanup().
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.toedter.calendar.IDateEditor;
import com.toedter.calendar.JCalendar;
import com.toedter.calendar.JDateChooser;

import java.util.Date;

public class DisposableJDateChooser extends JDateChooser  implements Disposable {

	private static final long serialVersionUID = 8652125257449444699L;

	public DisposableJDateChooser() {
		super();
	}

	public DisposableJDateChooser(IDateEditor dateEditor) {
		super(dateEditor);
	}

	public DisposableJDateChooser(Date date) {
		super(date);
	}

	public DisposableJDateChooser(Date date, String dateFormatString) {
		super(date, dateFormatString);
	}

	public DisposableJDateChooser(Date date, String dateFormatString, IDateEditor dateEditor) {
		super(date, dateFormatString, dateEditor);
	}

	public DisposableJDateChooser(String datePattern, String maskPattern, char placeholder) {
		super(datePattern, maskPattern, placeholder);
	}

	public DisposableJDateChooser(JCalendar jcal, Date date, String dateFormatString, IDateEditor dateEditor) {
		super(jcal, date, dateFormatString, dateEditor);
	}

	public void requestFocus() {
		getDateEditor().getUiComponent().requestFocus();
	}
	
	public boolean requestFocusInWindow() {
		// Returns the editor component's own answer, which is false when focus cannot be granted.
		return getDateEditor().getUiComponent().requestFocusInWindow();
	}
	
	@Override
	public void cleanupAndDisconnect() {
		// Disposal is simply a call to JDateChooser's own cleanup method.
		cleanup();
	}

}
