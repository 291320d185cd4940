package com.jalveria.mrw.pace.app.actions;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.AbstractObjectFactory;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;

import java.awt.event.ActionEvent;

/**
 * Puts a clone of a task (made by the factory's situation/spec clone) right after it (bean
 * "action.plantask.duplicate").
 */
public class PlanTaskDuplicateAction extends PlanObjectAction {

	private static final long serialVersionUID = 1L;

	public PlanTaskDuplicateAction() {
		super("action.plantask.duplicate");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object object = getObject(e);
		PlanFile file = getFile(e);
		int index = file == null ? -1 : file.getTasks().indexOf(object);
		if (object instanceof PlanTask && index >= 0) {
			AbstractObjectFactory<PlanTask> factory = FactoryUtil.getFactory(PlanTask.class);
			PlanTask clone = factory.createSituationSpecClone(factory, (PlanTask) object, SpecType.CURRENT_STATE, SituationType.INITIAL,
					SpecType.CURRENT_STATE);
			file.getTasks().add(index + 1, clone);
		}
	}
}
