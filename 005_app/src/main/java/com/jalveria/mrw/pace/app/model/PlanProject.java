package com.jalveria.mrw.pace.app.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.SituationStatable;
import com.jalveria.mrw.pace.model.enums.SituationState;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The project of the plan. Its state drives the SECOND situation of its member list (CHANGED sets
 * it up, UNCHANGED resets it); its budget is a spec property whose scenarios can be set up and
 * reset.
 */
@Observable
public class PlanProject extends AbstractPaceObject implements SituationStatable {

	private String name;
	private SituationState state = SituationState.UNCHANGED;
	private Date start;
	private boolean approved;
	private ObservableSpecProperty<BigDecimal> budget = new ObservableSpecProperty<BigDecimal>();
	private PlanMemberList members = new PlanMemberList(this);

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

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = start;
	}

	public boolean isApproved() {
		return approved;
	}

	public void setApproved(boolean approved) {
		this.approved = approved;
	}

	public ObservableSpecProperty<BigDecimal> getBudget() {
		return budget;
	}

	public PlanMemberList getMembers() {
		return members;
	}

	@Override
	public String toString() {
		return name;
	}
}
