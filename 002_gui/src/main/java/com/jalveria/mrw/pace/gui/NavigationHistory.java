/*
 * Keeps the GUI's back/forward navigation history as a current action, a stack of earlier actions
 * and a queue of later ones. addNavigation makes a new action current. It clears the forward queue
 * unless the new action matches the one just popped. popPrevious and popNext take the adjacent
 * entry and record it in lastPop, so the following addNavigation knows which side the old current
 * action belongs on. Every change recomputes the availability flags and fires property changes.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.gui.model.GuiSelection;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Observable
public class NavigationHistory {
	
	/**
	 * The last element of prevActions is the most recent earlier action, and the first element of
	 * nextActions is the nearest later one.
	 */
	private final @Silent Deque<NavigationAction> prevActions;
	private final @Silent Deque<NavigationAction> nextActions;
	
	private @Silent NavigationAction currentAction;
	
	private @Silent boolean withNext;
	private @Silent boolean withPrev;
	
	/**
	 * Set by popPrevious and popNext and cleared by addNavigation; together with lastPopWasNext it
	 * decides where addNavigation files the old current action.
	 */
	private @Silent NavigationAction lastPop;
	private @Silent boolean lastPopWasNext;

	public NavigationHistory() {
		this.prevActions = new LinkedList<>();
		this.nextActions = new LinkedList<>();
	}

	public void addNavigation(String name, GuiSelection<?> guiSelection) {
		addNavigation(name, guiSelection, null);
	}
	
	public void addNavigation(String name, GuiSelection<?> guiSelection, String focusProperty) {
		// strip markup tags from the display name
		String improvedName = null == name ? null : name.replaceAll("<[^\\P{Graph}>]+(?: [^\\P{Graph}>]*)*>", "");
		addNavigation(new NavigationAction(improvedName, guiSelection, focusProperty));
	}
	
	public void addFocusPropertyToCurrentAction(GuiSelection<?> guiSelection, String focusProperty) {
		// Keeps the current name, or an empty string when nothing is current, but replaces the
		// selection and focus. It leaves both stacks untouched and fires no change.
		currentAction = new NavigationAction(currentAction == null ? "" : currentAction.getName(), guiSelection, focusProperty);
	}
	
	public void addNavigation(NavigationAction newAction) {
		// Equality compares only the selection and the focus property, so re-adding the same place
		// under another name is ignored.
		if(newAction.equals(currentAction)) {
			return;
		}
		
		// Example: prev [A,B], current C, and popPrevious returns B, leaving prev [A]. Navigating
		// to B then puts C first in nextActions, giving prev [A], current B, next [C]. Any other
		// target clears the forward queue.
		if(null == lastPop || !newAction.equalsIgnoreFocusProperty(lastPop)) {
			nextActions.clear();
			if(null != currentAction) {
				prevActions.offerLast(currentAction);						
			}
		} else {
			// navigating to the action just popped: keep the history on the other side intact
			if(null != currentAction) {
				if(lastPopWasNext) {
					prevActions.offerLast(currentAction);
				} else {
					nextActions.offerFirst(currentAction);
				}
			}				
		}
		
		// Only the first addNavigation after a pop gets the matched-pop treatment.
		lastPop = null;
		currentAction = newAction;
		
		fireChanges();
	}
	
	public NavigationAction popPrevious() {
		// currentAction stays unchanged until the caller passes the popped action to
		// addNavigation.
		NavigationAction action = prevActions.pollLast();
		if(null != action) {
			lastPop = action;
			lastPopWasNext = false;
			
			fireChanges();			
		}
		return action;
	}
	
	public NavigationAction peekPrevious() {
		return prevActions.peekLast();
	}
	
	public NavigationAction peekNext()  {
		return nextActions.peekFirst();
	}	
	
	public void removeUnreachableObjects(AbstractApplicationTree tree) {
		Iterator<NavigationAction> actions = prevActions.iterator();
		boolean changed = false;
		while(actions.hasNext()) {
			if(null == tree.getTreeNodeFor(actions.next().guiSelection)) {
				actions.remove();
				changed = true;
			}
		}
		
		actions = nextActions.iterator();
		while(actions.hasNext()) {
			if(null == tree.getTreeNodeFor(actions.next().guiSelection)) {
				actions.remove();
				changed = true;
			}
		}
	
		// Dropping only the current action does not set changed, so no event fires in that case.
		if(null != currentAction && null == tree.getTreeNodeFor(currentAction.guiSelection)) {
			currentAction = null;
		}
		
		if(changed) {
			fireChanges();
		}
	}
	
	public NavigationAction popNext() {
		NavigationAction action = nextActions.pollFirst();
		if(null != action) {
			lastPop = action;
			lastPopWasNext = true;
			
			fireChanges();			
		}
		return action;
	}

	private void fireChanges() {
		// The old flag values are captured first so that the withNext/withPrev events carry both
		// old and new values.
		boolean hadNext = withNext;
		boolean hadPrev = withPrev;
		
		withNext = !nextActions.isEmpty();
		withPrev = !prevActions.isEmpty();

		firePropertyChange("withNext", hadNext, withNext);
		firePropertyChange("withPrev", hadPrev, withPrev);

		fireForcedPropertyChange("prevAction", null,  peekPrevious());
		fireForcedPropertyChange("nextAction", null,  peekNext());
	}

	public boolean isWithNext() {
		return withNext;
	}

	public boolean isWithPrev() {
		return withPrev;
	}
	
	/**
	 * An immutable entry that only NavigationHistory can construct; its name is excluded from
	 * equals and hashCode.
	 */
	public static class NavigationAction {
		
		private final String name;
		private final GuiSelection<?> guiSelection;
		private final String focusProperty;
		
		private NavigationAction(String name, GuiSelection<?> guiSelection, String focusProperty) {
			this.name = name;
			this.guiSelection = guiSelection;
			this.focusProperty = focusProperty;
		}
		
		public String getName() {
			return name;
		}
		
		public GuiSelection<?> getGuiSelection() {
			return guiSelection;
		}
		
		public String getFocusProperty() {
			return focusProperty;
		}
		
		@Override
		public int hashCode() {
			return new HashCodeBuilder().append(guiSelection).append(focusProperty).toHashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj == this) {
				return true;
			}
			
			if(obj instanceof NavigationAction) {
				return new EqualsBuilder().append(guiSelection, ((NavigationAction) obj).guiSelection).append(focusProperty, ((NavigationAction) obj).focusProperty).isEquals();
			}
			
			return false;
		}
		
		public boolean equalsIgnoreFocusProperty(NavigationAction obj) {
			if(obj == this) {
				return true;
			}
			
			// Only the selection is compared, so a popped action is recognised even if its focus
			// property differs; two null selections count as equal.
			return ObjectUtils.equals(guiSelection, obj.guiSelection);
		}		
	}
}
