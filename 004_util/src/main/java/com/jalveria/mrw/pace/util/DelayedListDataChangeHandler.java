package com.jalveria.mrw.pace.util;

import com.jgoodies.binding.beans.DelayedPropertyChangeHandler;

import java.beans.PropertyChangeEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A delayed ListDataListener that forwards ListDataEvents to
 * the delayed <code>propertyChange</code> handling, but only
 * if the event type is one of the configured types of interest.
 */
public abstract class DelayedListDataChangeHandler extends DelayedPropertyChangeHandler implements ListDataListener  {
	
	/**
	 * Holds ListDataEvent type codes. If none are configured, no event is ever forwarded.
	 */
	private Set<Integer> typesOfInterest = new HashSet<Integer>();
	
	/**
	 * Creates DelayedListeners for the specified ListDataEvent types
	 * using the default delay of JGoodies.
	 * (for ListDataEvent types see ListDataEvent.CONTENTS_CHANGED, etc)
	 * 
	 * @see DelayedPropertyChangeHandler#DelayedPropertyChangeHandler()
	 * @param typesOfInterest
	 */
	public DelayedListDataChangeHandler(Integer ...typesOfInterest)
	{
		this.typesOfInterest.addAll(Arrays.asList(typesOfInterest));
	}
	/**
	 * Creates DelayedListeners for the specified ListDataEvent types
	 * using the specified delay.
	 * (for ListDataEvent types see ListDataEvent.CONTENTS_CHANGED, etc)
	 * 
	 * @param delay
	 * @param typesOfInterest
	 */
	public DelayedListDataChangeHandler(int delay, Integer ...typesOfInterest) {
		super(delay);
		this.typesOfInterest.addAll(Arrays.asList(typesOfInterest));
	}

	/**
	 * Creates DelayedListeners for the specified ListDataEvent types
	 * using the specified delay and a coalesce flag.
	 * Overloaded version of the constructor {@link DelayedPropertyChangeHandler#DelayedPropertyChangeHandler(int, boolean)}.
	 * (for ListDataEvent types see ListDataEvent.CONTENTS_CHANGED, etc)
	 * @param delay
	 * @param coalesce
	 * @param typesOfInterest
	 */
	public DelayedListDataChangeHandler(int delay, boolean coalesce, Integer ...typesOfInterest) {
		super(delay, coalesce);
		this.typesOfInterest.addAll(Arrays.asList(typesOfInterest));
	}

	/**
	 * All three ListDataListener callbacks end here. Only the event's own type decides whether it
	 * is forwarded, not which callback received it.
	 */
	private void listChange(ListDataEvent evt)
	{
		// getType() is boxed to Integer, so the set lookup matches by value.
		if (typesOfInterest.contains(evt.getType())) {
			// The ListDataEvent travels as the new value under the property name "event". The old
			// value is always null.
			super.propertyChange(new PropertyChangeEvent(evt.getSource(), "event", null, evt));
		}
	}
	
	/**
	 * Invokes the listener's <code>propertyChange</code> method
	 * iff the event type matches one of the configured ListDataEvent types:
	 * 	ListDataEvent.CONTENTS_CHANGED, 
	 *  ListDataEvent.INTERVAL_ADDED, 
	 *  ListDataEvent.INTERVAL_REMOVED 
	 */
	public final void contentsChanged(ListDataEvent e) {
		// The callbacks are final so that a subclass cannot route events around the type filter in
		// listChange.
		listChange(e);
	}

	/**
	 * Invokes the listener's <code>propertyChange</code> method
	 * iff the event type matches one of the configured ListDataEvent types:
	 * 	ListDataEvent.CONTENTS_CHANGED, 
	 *  ListDataEvent.INTERVAL_ADDED, 
	 *  ListDataEvent.INTERVAL_REMOVED 
	 */
	public final void intervalAdded(ListDataEvent e) {
		listChange(e);
	}

	/**
	 * Invokes the listener's <code>propertyChange</code> method
	 * iff the event type matches one of the configured ListDataEvent types:
	 * 	ListDataEvent.CONTENTS_CHANGED, 
	 *  ListDataEvent.INTERVAL_ADDED, 
	 *  ListDataEvent.INTERVAL_REMOVED 
	 */
	public final void intervalRemoved(ListDataEvent e) {
		listChange(e);
	}
}
