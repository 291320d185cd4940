package com.jalveria.mrw.pace.app.actions;

import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanMemberFactory;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

import java.awt.event.ActionEvent;

/**
 * Deletes a member in the situation it was clicked in (bean "action.planmember.delete"; also the
 * delete behind a cut of a member): in the SECOND situation an initial member is only marked
 * removed; a situation not set up yet is left as it is, as on its read-only list screen.
 */
public class PlanMemberDeleteAction extends PlanObjectAction {

	private static final long serialVersionUID = 1L;

	public PlanMemberDeleteAction() {
		super("action.planmember.delete");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = getObject(e);
		SituationType situationType = getSituationType(e);
		if (object instanceof PlanMember && ((PlanMember) object).getProject() != null
				&& ((PlanMember) object).getProject().getMembers().isDefined(situationType)) {
			((PlanMemberFactory) FactoryUtil.getFactory(PlanMember.class)).removeObject(situationType, (PlanMember) object);
		}
	}
}
