/*
 * Shows and edits the skills of one member as a table. The table works directly on the member's
 * own skill list, so new, delete and move change that list in place. The skill factory creates new
 * skills and gets removed ones handed back.
 */
package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.model.PlanMember;
import com.jalveria.mrw.pace.app.model.PlanSkill;
import com.jalveria.mrw.pace.model.factory.FactoryUtil;
import com.jalveria.mrw.pace.gui.tab.AbstractEncapsulatedListTab;
import com.jalveria.mrw.pace.gui.util.ObservableListTableModel;
import com.jgoodies.binding.list.ObservableList;

import org.apache.commons.lang.StringUtils;

/**
 * A member's screen: the list of its skills, kept inside the member.
 */
public class PlanMemberTab extends AbstractEncapsulatedListTab<PlanMember, PlanSkill> {

	private static final long serialVersionUID = 1L;

	private static final Object[] COLUMNS = { "name", "level" };

	public PlanMemberTab() {
		super(PlanMember.class, PlanSkill.class);
	}

	@Override
	public void setup() {
		super.setup();
		// When the name is blank, the title stays as super.setup() left it.
		if (StringUtils.isNotBlank(getSelectionObject().getName())) {
			setTitle(getSelectionObject().getName());
		}
	}

	@Override
	protected ObservableList<PlanSkill> getList() {
		return getSelectionObject().getSkills();
	}

	/**
	 * The table knows the plan, so editing, adding, moving and deleting skills marks it changed.
	 */
	@Override
	protected ObservableListTableModel<PlanSkill> createObservableListTableModel() {
		return new ObservableListTableModel<PlanSkill>(getName() + ".table", getList(), PlanSkill.class, getColumnProperties(),
				getVariableMap(), getRootFile());
	}

	@Override
	protected Object[] getColumnProperties() {
		return COLUMNS.clone();
	}

	@Override
	protected Object getIconProperty() {
		return null;
	}

	@Override
	protected void doNew() {
		getList().add(FactoryUtil.getFactory(PlanSkill.class).createObject(getUserObject().getFileType()));
	}

	@Override
	protected void doDelete(PlanSkill skill) {
		getList().remove(skill);
		FactoryUtil.getFactory(PlanSkill.class).removeObject(skill);
	}

	@Override
	protected void doMove(PlanSkill skill, int newPos) {
		// Removing first shifts later entries down, so newPos is an index into the list without
		// the skill: moving a from 0 to 2 in [a,b,c] gives [b,c] and then [b,c,a].
		getList().remove(skill);
		getList().add(newPos, skill);
	}
}
