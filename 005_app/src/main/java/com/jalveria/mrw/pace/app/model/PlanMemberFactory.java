package com.jalveria.mrw.pace.app.model;

import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.factory.AbstractSituationListObjectFactory;

/**
 * Factory bean "planMemberFactory". A member's state drives the SECOND situation of its hours;
 * removing a member takes it out of its project's list in the given situation and cleans it up
 * once it is in no situation any more.
 */
public class PlanMemberFactory extends AbstractSituationListObjectFactory<PlanMember> {

	private static final String[] SITUATION_PROPERTIES = { "hours" };

	@Override
	public PlanMember newInstance() {
		return new PlanMember();
	}

	@Override
	protected String[] getSituationProperties() {
		return SITUATION_PROPERTIES.clone();
	}

	@Override
	protected void removeObjectBlocked(SituationType situationType, PlanMember member) {
		PlanProject project = member.getProject();
		if (project != null) {
			PlanMemberList list = project.getMembers();
			boolean completely = list.canRemoveCompletely(situationType, member);
			list.remove(situationType, member);
			if (!completely) {
				return;
			}
		}
		removeCompletelyBlocked(member);
	}

	/**
	 * Cleans a member up without touching its list, e.g. when its project goes.
	 */
	void removeCompletelyBlocked(PlanMember member) {
		beforeRemoveStateObjectCompletely(member);
		removeObjectBlocked(member);
	}
}
