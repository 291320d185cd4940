/*
 * Creates a task through the PlanTask factory, passing the file's type utilities, and appends it
 * to the end of the plan's task list; with no plan from the event or current file, nothing
 * happens.
 */
package com.jalveria.mrw.pace.app.actions;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.io.FileTypeUtilsFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

import java.awt.event.ActionEvent;

/**
 * Adds a new task at the end of the plan's task list (bean "action.plantask.new").
 */
public class PlanTaskNewAction extends PlanObjectAction {

	private static final long serialVersionUID = 1L;

	public PlanTaskNewAction() {
		super("action.plantask.new");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PlanFile file = getFile(e);
		if (file != null) {
			file.getTasks().add(FactoryUtil.getFactory(PlanTask.class).createObject(FileTypeUtilsFactory.instance().get(file)));
		}
	}
}
