package com.jalveria.mrw.pace.app.actions;

import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanMemberFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

import java.awt.event.ActionEvent;

/**
 * Deletes a member in the situation it was clicked in (bean "action.planmember.delete"; also the
 * delete behind a cut of a member): in the SECOND situation an initial member is only marked
 * removed.
 */
public class PlanMemberDeleteAction extends PlanObjectAction {

	private static final long serialVersionUID = 1L;

	public PlanMemberDeleteAction() {
		super("action.planmember.delete");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = getObject(e);
		if (object instanceof PlanMember && ((PlanMember) object).getProject() != null) {
			((PlanMemberFactory) FactoryUtil.getFactory(PlanMember.class)).removeObject(getSituationType(e), (PlanMember) object);
		}
	}
}
