package com.jalveria.mrw.pace.util;

import javax.swing.event.ListDataEvent;

/**
 * ListDataEvent with some extra types.
 */
public class ImprovedListDataEvent extends ListDataEvent {

	private static final long serialVersionUID = 1L;

	/**
	 * Constant which indicates that data of elements has changed, but for
	 * which the index values stay the same
	 */
	public static final int CONTENT_DATA_CHANGED = 3;


	/**
	 * Create a new ListDataEvent
	 *
	 * @param source
	 * 		The source which fires the ListDataEvent
	 * @param type
	 * 		The type of the event: INTERVAL_ADDED,
	 * 		INTERVAL_REMOVED, CONTENTS_CHANGED or CONTENT_DATA_CHANGED
	 * @param index0
	 * 		The start index of the event
	 * @param index1
	 * 		The end index of the event
	 */
	public ImprovedListDataEvent(Object source, int type, int index0, int index1) {
		// Swing's own event types are 0 to 2, so the value 3 of CONTENT_DATA_CHANGED does not
		// collide with them. The type is passed on unchecked.
		super(source, type, index0, index1);
	}

}
