package com.jalveria.mrw.pace.app.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;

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
}
