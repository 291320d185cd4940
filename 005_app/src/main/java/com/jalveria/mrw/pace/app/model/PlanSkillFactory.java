/*
 * Creates blank skills for the factory framework and registers no handlers of its own.
 */
package com.jalveria.mrw.pace.app.model;

import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;

/**
 * Factory bean "planSkillFactory".
 */
public class PlanSkillFactory extends AbstractObjectFactory<PlanSkill> {

	@Override
	public PlanSkill newInstance() {
		return new PlanSkill();
	}
}
