/*
 * Fills a plan file's tree node with its children in a fixed order. When the file has a project,
 * the project node with its member list and team comes first; the task list and the costs follow;
 * then, again only with a project, a second project node in the SECOND situation and two more
 * project nodes for its scenarios. Each node carries a selection of object, variable map and file,
 * and the variable map decides which situation and spec type the screen opened from that node
 * shows. One shared factory makes the element nodes of both the member list and the task list.
 */
package com.jalveria.mrw.pace.app.tree;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.app.tab.PlanCosts;
import com.jalveria.mrw.pace.app.tab.PlanTeam;
import com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap;
import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.GuiSituationListSelection;
import com.jalveria.mrw.pace.gui.model.ObjectWrapperFactory;
import com.jalveria.mrw.pace.gui.tree.ObservableListTreeNode;
import com.jalveria.mrw.pace.gui.tree.ObservableSituationListTreeNode;
import com.jalveria.mrw.pace.gui.tree.ObservableTreeNode;
import com.jalveria.mrw.pace.gui.tree.ObservableTreeNodeFactory;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceTreeModel;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;

/**
 * The nodes below a plan's file node: the project (with its members and team), the tasks, the
 * costs, and the project in the SECOND situation and in its two scenarios, so that their screens
 * can be opened from the tree.
 */
public final class PlanTreeNodes {

	private PlanTreeNodes() {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void addChildren(PaceTreeModel treeModel, PaceDefaultTreeNode<PlanFile> fileNode) {
		PlanFile file = fileNode.getSelectionObject();
		// The default variable map serves the first project node, the tasks and the costs.
		VariableMap initial = VariableMapUtils.getDefaultVariableMap();
		ObservableTreeNodeFactory objectNodes = new ObservableTreeNodeFactory(treeModel, ObservableTreeNode.class);
		if (file.getProject() != null) {
			fileNode.add(createProjectNode(treeModel, file, file.getProject(), initial, "plan.tree.planproject", objectNodes));
		}
		fileNode.add(new ObservableListTreeNode<PlanTask>(treeModel,
				new GuiListSelection<PlanTask>(file.getTasks(), initial, file, PlanTask.class, file), objectNodes));
		fileNode.add(new ObservableTreeNode<PlanCosts>(treeModel, new GuiSelection<PlanCosts>(
				ObjectWrapperFactory.getInstance().getObjectWrapper(file, initial, PlanCosts.class), initial, file), "plan.tree.plancosts"));
		if (file.getProject() != null) {
			VariableMap second = VariableMapUtils.getVariableMap(SituationType.SECOND, SpecType.CURRENT_STATE);
			// The SECOND-situation node gets its own member list and team, both under the same
			// CURRENT_STATE map, so their screens show the SECOND members and hours.
			fileNode.add(createProjectNode(treeModel, file, file.getProject(), second, "plan.tree.planproject.second", objectNodes));
			// The scenario nodes have no children; the screen opened from them gets SCENARIO_1 or
			// SCENARIO_2 as its spec type.
			fileNode.add(new ObservableTreeNode<PlanProject>(treeModel, new GuiSelection<PlanProject>(file.getProject(),
					VariableMapUtils.getVariableMap(SituationType.SECOND, SpecType.SCENARIO_1), file), "plan.tree.planproject.scenario1"));
			fileNode.add(new ObservableTreeNode<PlanProject>(treeModel, new GuiSelection<PlanProject>(file.getProject(),
					VariableMapUtils.getVariableMap(SituationType.SECOND, SpecType.SCENARIO_2), file), "plan.tree.planproject.scenario2"));
		}
	}

	@SuppressWarnings("rawtypes")
	private static ObservableTreeNode<PlanProject> createProjectNode(PaceTreeModel treeModel, PlanFile file, PlanProject project,
			VariableMap variableMap, String name, ObservableTreeNodeFactory objectNodes) {
		ObservableTreeNode<PlanProject> node = new ObservableTreeNode<PlanProject>(treeModel,
				new GuiSelection<PlanProject>(project, variableMap, file), name);
		// Members and team share the project node's variable map, so both show the members of the
		// same situation.
		node.add(new ObservableSituationListTreeNode<PlanMember, PlanProject>(treeModel,
				new GuiSituationListSelection<PlanMember, PlanProject>(project.getMembers(), variableMap, file, PlanMember.class), objectNodes));
		node.add(new ObservableTreeNode<PlanTeam>(treeModel, new GuiSelection<PlanTeam>(
				ObjectWrapperFactory.getInstance().getObjectWrapper(project, variableMap, PlanTeam.class), variableMap, file), "plan.tree.planteam"));
		return node;
	}
}
