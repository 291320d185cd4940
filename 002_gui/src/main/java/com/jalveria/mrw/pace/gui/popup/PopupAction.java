/*
 * Pairs a popup action name with a filter that decides for which items the action is offered. The
 * convenience constructors build that filter, either as an AND of the given filters or as a
 * BasicPaceItemFilter from the listed criteria, and all delegate to the filter-and-name
 * constructor. A null filter makes the action apply to every item.
 */
package com.jalveria.mrw.pace.gui.popup;

import com.jalveria.mrw.pace.gui.util.BasicPaceItemFilter;
import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.gui.util.PaceItemFilter;

public class PopupAction {

	final PaceItemFilter filter;
	public final String popupAction;

	public PopupAction(String popupAction, PaceItemFilter... filters) {
		// With no filters passed, the empty AND filter matches every item.
		this(new AndPaceItemFilter(filters), popupAction);
	}

	public PopupAction(Boolean isList, Class<?> userObjectClass,
	    PopupLocation location, Boolean inTab, Boolean inNode,
	    Class<?> parentObjectClass, Class<?> actualObjectClass,
	    String popupAction) {
		this(new BasicPaceItemFilter(isList, userObjectClass, location, inTab,
		    inNode, parentObjectClass, actualObjectClass), popupAction);
	}

	public PopupAction(Boolean isList, Class<?> userObjectClass,
	    PopupLocation location, Boolean inTab, Boolean inNode,
	    Class<?> parentObjectClass, String popupAction) {
		this(new BasicPaceItemFilter(isList, userObjectClass, location, inTab,
		    inNode, parentObjectClass), popupAction);
	}

	public PopupAction(Class<?> actualObjectClass, String popupAction) {
		this(new BasicPaceItemFilter(actualObjectClass), popupAction);
	}

	public PopupAction(Boolean isList, Class<?> userObjectClass,
	    String popupAction) {
		this(new BasicPaceItemFilter(isList, userObjectClass, null, null, null,
		    null), popupAction);
	}

	public PopupAction(PaceItemFilter filter, String popupAction) {
		this.filter = filter;
		this.popupAction = popupAction;
	}

	public PopupAction() {
		// The casts pick the filter-and-name constructor; bare nulls would also fit the
		// class-and-name constructor and fail to compile as ambiguous.
		this((PaceItemFilter) null, (String) null);
	}

	public PopupAction(String popupAction) {
		this((PaceItemFilter) null, popupAction);
	}

	public boolean matches(PaceItem item) {
		if (filter == null)
			return true;
		return filter.matches(item);
	}
}
