/*
 * Holds one project member: a name, hours that can differ per situation, a plain observable skill
 * list and a back-reference to the project. PlanMemberList sets that reference when the member is
 * attached and clears it on detach.
 */
package com.jalveria.mrw.pace.app.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.dirty.ParentDirty;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.util.ObservableArrayList;
import com.jgoodies.binding.list.ObservableList;

import java.math.BigDecimal;

/**
 * A team member of the project, kept in the project's situation list. Its hours may differ per
 * situation: setting the state to CHANGED gives the SECOND situation its own hours.
 */
@Observable
public class PlanMember extends AbstractPaceObject implements SituationStatable {

	private String name;
	/**
	 * New members start UNCHANGED; PlanMemberFactory names hours as the situation property this
	 * state drives.
	 */
	private SituationState state = SituationState.UNCHANGED;
	private ObservableSituationProperty<BigDecimal> hours = new ObservableSituationProperty<BigDecimal>();
	private ObservableList<PlanSkill> skills = new ObservableArrayList<PlanSkill>();
	/**
	 * Null while the member is in no project list. The delete action then does nothing, while the
	 * factory cleans the member up directly without touching any list.
	 */
	@ParentDirty
	private PlanProject project;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public SituationState getState() {
		return state;
	}

	@Override
	public void setState(SituationState state) {
		this.state = state;
	}

	public ObservableSituationProperty<BigDecimal> getHours() {
		return hours;
	}

	public ObservableList<PlanSkill> getSkills() {
		return skills;
	}

	public PlanProject getProject() {
		return project;
	}

	public void setProject(PlanProject project) {
		this.project = project;
	}

	@Override
	public String toString() {
		// Returns the name, so a member without a name gives null here.
		return name;
	}
}
