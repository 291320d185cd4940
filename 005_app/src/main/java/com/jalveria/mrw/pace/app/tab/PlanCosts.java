package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.gui.model.ObjectWrapper;

/**
 * The plan seen as its costs: the tasks with the file's totals.
 */
public class PlanCosts extends ObjectWrapper<PlanFile> {

	public PlanCosts(PlanFile file) {
		super(file);
	}
}
