package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.gui.model.ObjectWrapper;

/**
 * The project seen as its team: members with their skills, shown as a tree list.
 */
public class PlanTeam extends ObjectWrapper<PlanProject> {

	public PlanTeam(PlanProject project) {
		super(project);
	}
}
