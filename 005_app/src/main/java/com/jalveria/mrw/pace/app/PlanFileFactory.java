/*
 * Creates plan files and gives each one a project from the project factory; on removal it takes
 * the file's tasks and project down through their own factories before the base removal.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.app.model.PlanFormulaRegistrar;
import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

/**
 * Factory bean "planFileFactory" (the name FactoryUtil derives from PlanFile).
 */
public class PlanFileFactory extends AbstractObjectFactory<PlanFile> {

	public PlanFileFactory() {
		// Registers the two computed totals, each property name followed by its key.
		addHandlerRegistrar(new PlanFormulaRegistrar<PlanFile>("totalHours", "plan.file.totalHours", "totalCost", "plan.file.totalCost"));
	}

	@Override
	public PlanFile newInstance() {
		return new PlanFile();
	}

	@Override
	public void addChildren(PlanFile file) {
		file.setProject(FactoryUtil.getFactory(PlanProject.class).createObject(getObjectFileType(file)));
	}

	/**
	 * The plan's objects go with it (their value models, value applicators and validators).
	 */
	@Override
	protected void removeObjectBlocked(PlanFile file) {
		// Children go before the file itself, and the project is passed on only when one is set.
		for (PlanTask task : file.getTasks()) {
			FactoryUtil.getFactory(PlanTask.class).removeObject(task);
		}
		if (file.getProject() != null) {
			FactoryUtil.getFactory(PlanProject.class).removeObject(file.getProject());
		}
		super.removeObjectBlocked(file);
	}
}
