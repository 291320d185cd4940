/*
 * Shows a project's team as a two-level tree table. Level 0 rows are the project's members in the
 * tab's situation, reached through the PlanTeam wrapper, and level 1 rows are each member's
 * skills. Both row types fill the two shared columns, name and a decimal value; the value is the
 * member's hours in that situation or the skill's level.
 */
package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanSkill;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tab.AbstractTreeListTab;
import com.jalveria.mrw.pace.gui.tab.TabInfo;
import com.jalveria.mrw.pace.gui.util.ObservableTreeListRowTypeDefinition;
import com.jalveria.mrw.pace.gui.util.ObservableTreeListTableModel;

import java.math.BigDecimal;

import javax.swing.JToolBar;

/**
 * The team as a tree list: the members of the tab's situation with their skills below them.
 */
public class PlanTeamTab extends AbstractTreeListTab {

	private static final long serialVersionUID = 1L;

	private static final String[] COLUMNS = { "name", "value" };

	private static final Class<?>[] COLUMN_CLASSES = { String.class, BigDecimal.class };

	/**
	 * Tree list tabs take their selection in the constructor, so this tab info builds them with it.
	 */
	public static class Info extends TabInfo<PlanTeamTab> {

		public Info() {
			super(PlanTeamTab.class);
		}

		@SuppressWarnings("unchecked")
		@Override
		public PlanTeamTab createTab(GuiSelection<?> selection) {
			// The selection goes into the constructor and is also stored as the tab's user object,
			// which createObservableTreeListTableModel reads for the root object of the tree.
			PlanTeamTab tab = new PlanTeamTab((GuiSelection<Object>) selection);
			setUserObject(tab, selection);
			return tab;
		}
	}

	@SuppressWarnings("unchecked")
	public PlanTeamTab(GuiSelection<Object> selection) {
		super((Class<Object>) (Class<?>) PlanTeam.class, selection.getVariableMap(), selection.getRootFile());
		// The toolbar is hidden, and populateButtonPanel adds no buttons, so this tab offers no
		// new, delete or move.
		setShowToolbar(false);
	}

	@Override
	protected ObservableTreeListTableModel createObservableTreeListTableModel() {
		// The %situationType% placeholders are resolved with the tab's variable map, so one tab
		// class shows the members and hours of whichever situation its selection carries.
		ObservableTreeListRowTypeDefinition<?, ?>[] rows = new ObservableTreeListRowTypeDefinition<?, ?>[] {
				new ObservableTreeListRowTypeDefinition<Object, PlanMember>("wrappedObject.members.situation(%situationType%).value",
						PlanTeam.class, 0, PlanMember.class, new Object[] { "name", "hours.situation(%situationType%).value" },
						getName() + ".member", getVariableMap()),
				new ObservableTreeListRowTypeDefinition<Object, PlanSkill>("skills", PlanMember.class, 1, PlanSkill.class,
						new Object[] { "name", "level" }, getName() + ".skill", getVariableMap()) };
		return new ObservableTreeListTableModel(getName() + ".", "table", COLUMNS, COLUMN_CLASSES, getUserObject().getObject(),
				getVariableMap(), getRootFile(), rows);
	}

	@Override
	protected void populateButtonPanel(JToolBar buttonPanel) {
	}
}
