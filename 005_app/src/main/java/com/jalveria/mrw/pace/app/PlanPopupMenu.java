/*
 * Context menu that offers actions by the class of the clicked item: save and close plus a
 * new-task action for a plan file, delete for tasks and members, and scenario init and reset for a
 * project.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.gui.AbstractApplicationPopupMenu;
import com.jalveria.mrw.pace.gui.popup.PopupAction;

import java.util.Arrays;
import java.util.List;

/**
 * The context popup: what can be done with the clicked item.
 */
public class PlanPopupMenu extends AbstractApplicationPopupMenu {

	/**
	 * Built once per menu as a fixed-size list and returned unchanged on every call; leading
	 * characters such as '*', '-' or '_' are part of the key strings handed to PopupAction.
	 */
	private final List<PopupAction> popupActions = Arrays.asList(
			new PopupAction(PlanFile.class, "action.file.save"),
			new PopupAction(PlanFile.class, "action.file.close"),
			new PopupAction(PlanFile.class, "*action.plantask.new"),
			new PopupAction(PlanTask.class, "-action.plantask.delete"),
			new PopupAction(PlanMember.class, "_action.planmember.delete"),
			new PopupAction(PlanProject.class, "-action.planproject.scenario1.init"),
			new PopupAction(PlanProject.class, "-action.planproject.scenario1.reset"),
			new PopupAction(PlanProject.class, "-action.planproject.scenario2.init"),
			new PopupAction(PlanProject.class, "-action.planproject.scenario2.reset"));

	@Override
	public List<PopupAction> getPopupActions() {
		return popupActions;
	}
}
