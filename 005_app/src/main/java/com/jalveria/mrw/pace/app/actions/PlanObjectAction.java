package com.jalveria.mrw.pace.app.actions;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.popup.ActualAndParentObjectTuple;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;

import java.awt.event.ActionEvent;

/**
 * An action on one of the start's objects. The object comes as the event source: a selection (the
 * cut of the clipboard, the new button of a screen) or the clicked object itself (the popup); the
 * plan is the selection's file or else the current one.
 */
public abstract class PlanObjectAction extends DefaultPaceAction {

	private static final long serialVersionUID = 1L;

	public PlanObjectAction(String name) {
		super(name);
	}

	protected Object getObject(ActionEvent e) {
		Object source = e.getSource();
		if (source instanceof GuiSelection<?>) {
			return ((GuiSelection<?>) source).getObject();
		}
		if (source instanceof ActualAndParentObjectTuple) {
			return ((ActualAndParentObjectTuple) source).getActualObject();
		}
		return source;
	}

	/**
	 * The situation of the selection or popup the event comes from, INITIAL if it has none.
	 */
	protected SituationType getSituationType(ActionEvent e) {
		Object source = e.getSource();
		SituationType situationType = null;
		if (source instanceof GuiSelection<?>) {
			situationType = ((GuiSelection<?>) source).getSituationType();
		} else if (source instanceof ActualAndParentObjectTuple && ((ActualAndParentObjectTuple) source).getVariableMap() != null) {
			situationType = VariableMapUtils.getSituationType(((ActualAndParentObjectTuple) source).getVariableMap());
		}
		return situationType == null ? SituationType.INITIAL : situationType;
	}

	protected PlanFile getFile(ActionEvent e) {
		Object source = e == null ? null : e.getSource();
		if (source instanceof GuiSelection<?> && ((GuiSelection<?>) source).getRootFile() instanceof PlanFile) {
			return ((GuiSelection<?>) source).getRootFile();
		}
		return AbstractApplication.instance().getCurrentFile() instanceof PlanFile ? (PlanFile) AbstractApplication.instance().getCurrentFile() : null;
	}
}
