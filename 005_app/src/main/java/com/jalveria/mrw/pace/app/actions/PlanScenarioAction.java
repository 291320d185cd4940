package com.jalveria.mrw.pace.app.actions;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.app.model.PlanProjectFactory;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;

import java.awt.event.ActionEvent;

/**
 * Sets up a scenario of the project's budget and opens the project in it, or resets the scenario
 * to the current state (beans "action.planproject.scenario1.init", ".scenario2.init",
 * ".scenario1.reset", ".scenario2.reset").
 */
public class PlanScenarioAction extends PlanObjectAction {

	private static final long serialVersionUID = 1L;

	private final SpecType scenario;
	private final boolean init;

	public PlanScenarioAction(String name, SpecType scenario, boolean init) {
		super(name);
		this.scenario = scenario;
		this.init = init;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		PlanFile file = getFile(e);
		Object object = getObject(e);
		if (!(object instanceof PlanProject)) {
			object = file == null ? null : file.getProject();
		}
		if (object == null) {
			return;
		}
		PlanProject project = (PlanProject) object;
		PlanProjectFactory factory = (PlanProjectFactory) FactoryUtil.getFactory(PlanProject.class);
		boolean changes = init != project.getBudget().isDefined(scenario);
		if (init) {
			factory.initScenario(project, scenario);
		} else {
			factory.resetScenario(project, scenario);
		}
		// Open screens of the project show whether its scenarios have a budget of their own.
		AbstractApplicationFrame.instance().getTabs().reloadAllTabs();
		if (changes && file != null) {
			FileGuiDataFactory.getInstance().get(file).setDirty(true);
		}
		if (init && file != null) {
			AbstractApplication.instance().openObject(
					new GuiSelection<PlanProject>(project, VariableMapUtils.getVariableMap(SituationType.SECOND, scenario), file));
		}
	}
}
