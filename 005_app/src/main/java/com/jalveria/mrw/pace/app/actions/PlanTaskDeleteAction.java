package com.jalveria.mrw.pace.app.actions;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

import java.awt.event.ActionEvent;

/**
 * Takes a task out of its plan and removes it (bean "action.plantask.delete"; also the delete
 * behind a cut of a task).
 */
public class PlanTaskDeleteAction extends PlanObjectAction {

	private static final long serialVersionUID = 1L;

	public PlanTaskDeleteAction() {
		super("action.plantask.delete");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = getObject(e);
		PlanFile file = getFile(e);
		if (object instanceof PlanTask && file != null && file.getTasks().remove(object)) {
			FactoryUtil.getFactory(PlanTask.class).removeObject((PlanTask) object);
		}
	}
}
