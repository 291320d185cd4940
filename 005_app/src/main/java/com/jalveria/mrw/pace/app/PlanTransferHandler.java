package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.app.model.PlanSkill;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.gui.AbstractTransferHandler;
import com.jalveria.mrw.pace.gui.transfer.ObservableSituationListPasteMethod;
import com.jalveria.mrw.pace.gui.transfer.PaceTransferCutAction;
import com.jalveria.mrw.pace.gui.transfer.PasteMethod;
import com.jalveria.mrw.pace.gui.transfer.TransferPasteAction;
import com.jalveria.mrw.pace.gui.util.PaceItem;

import java.awt.datatransfer.DataFlavor;
import java.util.Arrays;
import java.util.List;

/**
 * The shared clipboard handler with the start's paste and cut rules: tasks are pasted into the
 * plan's task list (on the plan, the list or a task), members into the project's member list in
 * the clicked situation (on the project, the list, or at the place of a member), skills into a
 * member; a cut task or member is deleted by its delete action. Like the member list screen, a
 * situation not set up yet takes no members.
 */
public class PlanTransferHandler extends AbstractTransferHandler<PlanTransferable> {

	private static final long serialVersionUID = 1L;

	private final List<TransferPasteAction> pasteActions = Arrays.asList(
			new TransferPasteAction(PlanFile.class, PlanTask.class, new PasteMethod("tasks.add")),
			new TransferPasteAction(PlanTask.class, PlanTask.class, new PasteMethod("/currentFile.tasks.add")),
			new TransferPasteAction(PlanProject.class, PlanMember.class, new ObservableSituationListPasteMethod<PlanMember>("members"), false),
			new TransferPasteAction(PlanMember.class, PlanMember.class, new ObservableSituationListPasteMethod<PlanMember>("project.members", true), false),
			new TransferPasteAction(PlanMember.class, PlanSkill.class, new PasteMethod("skills.add")));

	private final List<PaceTransferCutAction> cutActions = Arrays.asList(
			new PaceTransferCutAction(PlanTask.class, "action.plantask.delete"),
			new PaceTransferCutAction(PlanMember.class, "action.planmember.delete"));

	public PlanTransferHandler(PlanTransferableFactory transferableFactory) {
		super(transferableFactory);
	}

	@Override
	protected boolean isPasteActionAllowed(Object target, Class<?> userObjectType, DataFlavor flavor, Class<?> pasteType,
			PaceItem clickedItem) {
		PlanProject project = target instanceof PlanMember ? ((PlanMember) target).getProject()
				: target instanceof PlanProject ? (PlanProject) target : null;
		return project == null || !PlanMember.class.isAssignableFrom(pasteType)
				|| project.getMembers().isDefined(clickedItem.currentSelection.getSituationType());
	}

	@Override
	public List<TransferPasteAction> getPasteActions() {
		return pasteActions;
	}

	@Override
	public List<PaceTransferCutAction> getCutActions() {
		return cutActions;
	}
}
