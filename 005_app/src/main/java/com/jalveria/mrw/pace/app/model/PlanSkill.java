package com.jalveria.mrw.pace.app.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.model.AbstractPaceObject;

import java.math.BigDecimal;

/**
 * A skill of a team member, kept in the member's plain list.
 */
@Observable
public class PlanSkill extends AbstractPaceObject {

	private String name;
	private BigDecimal level;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getLevel() {
		return level;
	}

	public void setLevel(BigDecimal level) {
		this.level = level;
	}

	@Override
	public String toString() {
		return name;
	}
}
