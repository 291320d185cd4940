package com.jalveria.mrw.pace.app.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.util.ImprovedListDataEvent;
import com.jgoodies.binding.list.ObservableList;

import javax.swing.event.ListDataListener;

/**
 * The project's situation list of members; a member added to it knows its project, so its
 * factory can take it out of the list again.
 */
@Observable
public class PlanMemberList extends ObservableSituationListProperty<PlanMember, PlanProject> {

	public PlanMemberList() {
	}

	public PlanMemberList(PlanProject project) {
		super(project);
	}

	@Override
	protected void attachToParent(PlanMember member) {
		member.setProject(getParent());
	}

	@Override
	protected void detachFromParent(PlanMember member) {
		member.setProject(null);
	}

	/**
	 * Tells the views on the INITIAL list that a member's state changed: the removed members shown
	 * with the SECOND situation are the INITIAL members filtered by state, and a state change is
	 * no change of the list itself.
	 */
	void stateChanged(PlanMember member) {
		if (!isDefined(SituationType.SECOND)) {
			return;
		}
		ObservableList<PlanMember> initial = getSituation(SituationType.INITIAL).getValue();
		int index = initial.indexOf(member);
		if (index >= 0 && initial instanceof ListDataListener) {
			((ListDataListener) initial).contentsChanged(new ImprovedListDataEvent(initial, ImprovedListDataEvent.CONTENT_DATA_CHANGED, index, index));
		}
	}
}
