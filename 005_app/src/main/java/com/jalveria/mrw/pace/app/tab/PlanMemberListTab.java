package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanMemberFactory;
import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.gui.tab.AbstractObservableSituationListTab;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

/**
 * The project's members in the tab's situation. In the SECOND situation the rows show their state
 * (a member set to CHANGED gets its own hours there), deleted members of the INITIAL situation are
 * listed after the others and can be restored.
 */
public class PlanMemberListTab extends AbstractObservableSituationListTab<PlanMember, PlanProject> {

	private static final long serialVersionUID = 1L;

	private static final Object[] COLUMNS = { "name", "hours.situation(%situationType%).value" };

	public PlanMemberListTab() {
		super(PlanMember.class);
	}

	@Override
	protected Object[] getColumnProperties() {
		return COLUMNS.clone();
	}

	@Override
	protected Object getIconProperty() {
		return null;
	}

	private PlanMemberFactory getFactory() {
		return (PlanMemberFactory) FactoryUtil.getFactory(PlanMember.class);
	}

	@Override
	protected void doNew() {
		getSelectionObject().add(getSituationType(), getFactory().createObject(getUserObject().getFileType()));
	}

	@Override
	protected void doDelete(PlanMember member) {
		getFactory().removeObject(getSituationType(), member);
	}
}
