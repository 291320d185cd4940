/*
 * Picks the tab for a selection from two lookup tables that registerTabs fills: one keyed by the
 * exact class of a single selected object, the other keyed by the element class of a list
 * selection. getTabInfoForClass uses the list table for list selections and the object table for
 * everything else.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanMemberList;
import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.app.tab.PlanCostTab;
import com.jalveria.mrw.pace.app.tab.PlanCosts;
import com.jalveria.mrw.pace.app.tab.PlanMemberListTab;
import com.jalveria.mrw.pace.app.tab.PlanMemberTab;
import com.jalveria.mrw.pace.app.tab.PlanProjectTab;
import com.jalveria.mrw.pace.app.tab.PlanTaskListTab;
import com.jalveria.mrw.pace.app.tab.PlanTaskTab;
import com.jalveria.mrw.pace.app.tab.PlanTeam;
import com.jalveria.mrw.pace.app.tab.PlanTeamTab;
import com.jalveria.mrw.pace.gui.AbstractApplicationTabs;
import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tab.ApplicationTab;
import com.jalveria.mrw.pace.gui.tab.TabInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The tabs panel: one tab class per object class.
 */
public class PlanTabs extends AbstractApplicationTabs {

	private static final long serialVersionUID = 1L;

	/**
	 * Keyed by the object's runtime class, so a subclass of a registered class finds no entry,
	 * because lookup uses getClass and not assignability.
	 */
	private final Map<Class<?>, TabInfo<?>> tabInfos = new HashMap<Class<?>, TabInfo<?>>();
	/** Tab infos of plain lists, by the class of their elements. */
	private final Map<Class<?>, TabInfo<?>> listTabInfos = new HashMap<Class<?>, TabInfo<?>>();

	@Override
	protected void registerTabs() {
		tabInfos.put(PlanFile.class, new TabInfo<PlanFileTab>(PlanFileTab.class));
		tabInfos.put(PlanProject.class, new TabInfo<PlanProjectTab>(PlanProjectTab.class));
		tabInfos.put(PlanTask.class, new TabInfo<PlanTaskTab>(PlanTaskTab.class));
		tabInfos.put(PlanMember.class, new TabInfo<PlanMemberTab>(PlanMemberTab.class));
		tabInfos.put(PlanMemberList.class, new TabInfo<PlanMemberListTab>(PlanMemberListTab.class));
		// The team tab brings its own TabInfo subclass instead of the generic one built from a tab
		// class.
		tabInfos.put(PlanTeam.class, new PlanTeamTab.Info());
		tabInfos.put(PlanCosts.class, new TabInfo<PlanCostTab>(PlanCostTab.class));
		// PlanTask is in both tables: a single task opens the task tab, and a list of tasks opens
		// the task list tab.
		listTabInfos.put(PlanTask.class, new TabInfo<PlanTaskListTab>(PlanTaskListTab.class));
	}

	/**
	 * The casts are unchecked because both maps hold TabInfo of any tab type, and nothing checks
	 * it against the caller's TAB.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected <T, TAB extends ApplicationTab<T>> TabInfo<TAB> getTabInfoForClass(GuiSelection<T> selection) {
		if (selection instanceof GuiListSelection<?>) {
			// A list selection looks only in the list table, so an unregistered element class
			// yields null with no fallback to the object table.
			return (TabInfo<TAB>) listTabInfos.get(((GuiListSelection<?>) selection).getListClass());
		}
		return (TabInfo<TAB>) tabInfos.get(selection.getObject().getClass());
	}
}
