package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.model.PlanProject;
import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.form.CheckBoxFactory;
import com.jalveria.mrw.pace.gui.util.form.ComboBoxFactory;
import com.jalveria.mrw.pace.gui.util.form.FormBuilder;
import com.jalveria.mrw.pace.gui.util.form.NumberComponentFactory;
import com.jalveria.mrw.pace.gui.util.form.PaceFormBuilder;
import com.jalveria.mrw.pace.gui.util.form.TextComponentFactory;
import com.jalveria.mrw.pace.model.enums.SituationState;
import com.jalveria.mrw.pace.model.enums.SpecType;

import java.awt.BorderLayout;
import java.util.Arrays;

/**
 * The project's form. The budget shown is the one of the tab's spec type, editable once that
 * scenario is set up; the state sets up (CHANGED) or resets (UNCHANGED) the SECOND situation of the
 * member list.
 */
public class PlanProjectTab extends DefaultTab<PlanProject> {

	private static final long serialVersionUID = 1L;

	private static final String BUDGET = "budget.spec(%specType%).value";

	public PlanProjectTab() {
		super(PlanProject.class);
	}

	@Override
	public void setup() {
		super.setup();
		PaceFormBuilder builder = new PaceFormBuilder(true, FormBuilder.LABEL_PREF, FormBuilder.EDIT_200);
		builder.addLabeled(this, TextComponentFactory.createTextComponent(this, getPresentationModel(), "", "name", ""));
		builder.newLine();
		// A scenario that is not set up shares the current budget, so it is not edited here.
		boolean ownBudget = SpecType.CURRENT_STATE.equals(getSpecType()) || getSelectionObject().getBudget().isDefined(getSpecType());
		builder.addLabeled(this, NumberComponentFactory.createBigDecimalComponent(this, getPresentationModel(), "", BUDGET, null, ownBudget));
		builder.newLine();
		builder.addLabeled(this, ComboBoxFactory.createEnumComboBox(this, getPresentationModel(), "", "state", SituationState.class, Arrays.asList(SituationState.UNCHANGED, SituationState.CHANGED), false, true));
		builder.newLine();
		builder.addLabeled(this, CheckBoxFactory.createCheckBoxComponent(this, getPresentationModel(), "", "approved", "", Boolean.TRUE));
		builder.newLine();
		builder.addLabeled(this, PlanForms.createDateComponent(this, getPresentationModel(), "start"));
		setLayout(new BorderLayout());
		add(builder.getPanel(), BorderLayout.NORTH);
		setTitle(ResourceUtil.getLabel(getName()));
	}
}
