package com.jalveria.mrw.pace.app.model;

import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.AbstractSituationListObjectFactory;
import com.jalveria.mrw.pace.model.factory.AbstractSituationObjectFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Factory bean "planProjectFactory". The project's state drives its member list: CHANGED sets up
 * the SECOND situation of the list, UNCHANGED resets it. The scenarios of the budget are set up and
 * reset here as well.
 */
public class PlanProjectFactory extends AbstractSituationObjectFactory<PlanProject> {

	private static final String[] SITUATION_LIST_PROPERTIES = { "members" };

	@Override
	public PlanProject newInstance() {
		return new PlanProject();
	}

	/**
	 * The project stops driving its member list, and the members of both situations go with it.
	 */
	@Override
	protected void removeObjectBlocked(PlanProject project) {
		beforeRemoveStateObjectCompletely(project);
		Set<PlanMember> members = new LinkedHashSet<PlanMember>(project.getMembers().getValue(SituationType.INITIAL));
		members.addAll(project.getMembers().getValue(SituationType.SECOND));
		for (PlanMember member : members) {
			((PlanMemberFactory) FactoryUtil.getFactory(PlanMember.class)).removeCompletelyBlocked(member);
		}
		super.removeObjectBlocked(project);
	}

	@Override
	protected String[] getSituationListProperties() {
		return SITUATION_LIST_PROPERTIES.clone();
	}

	@Override
	protected AbstractSituationListObjectFactory<?> getSituationListObjectFactory(String listProperty) {
		if ("members".equals(listProperty)) {
			return (AbstractSituationListObjectFactory<?>) FactoryUtil.getFactory(PlanMember.class);
		}
		return super.getSituationListObjectFactory(listProperty);
	}

	/**
	 * Gives the scenario its own budget, starting from the current state's.
	 */
	public void initScenario(PlanProject project, SpecType scenario) {
		try {
			getFormulaFactory().getBlocker().getBlocker().run();
			if (!project.getBudget().isDefined(scenario)) {
				project.getBudget().init(scenario);
			}
		} finally {
			getFormulaFactory().getBlocker().getUnBlocker().run();
		}
	}

	/**
	 * Lets the scenario share the current state's budget again.
	 */
	public void resetScenario(PlanProject project, SpecType scenario) {
		try {
			getFormulaFactory().getBlocker().getBlocker().run();
			if (project.getBudget().isDefined(scenario)) {
				getFormulaFactory().getNestedPropertyFactory().removeNestedPropertiesFor(project.getBudget().getSpec(scenario));
				project.getBudget().reset(scenario);
			}
		} finally {
			getFormulaFactory().getBlocker().getUnBlocker().run();
		}
	}
}
