/*
 * Builds one task's form and its navigation. The siblings are the task list of the root plan file,
 * so previous and next step through the file's tasks in list order, and the title follows the
 * task's name. The form binds name, category, hours, due date and done to the tab's presentation
 * model, and shows the computed rate and cost in read-only number fields.
 */
package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.app.model.PlanTask;
import com.jalveria.mrw.pace.app.model.enums.PlanCategory;
import com.jalveria.mrw.pace.gui.tab.AbstractSiblingNavigationTab;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.form.CheckBoxFactory;
import com.jalveria.mrw.pace.gui.util.form.ComboBoxFactory;
import com.jalveria.mrw.pace.gui.util.form.FormBuilder;
import com.jalveria.mrw.pace.gui.util.form.NumberComponentFactory;
import com.jalveria.mrw.pace.gui.util.form.PaceFormBuilder;
import com.jalveria.mrw.pace.gui.util.form.TextComponentFactory;
import com.jgoodies.binding.list.ObservableList;

import java.awt.Component;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A task's form, with previous / next / new task in its navigation bar. Rate and cost are
 * computed, so they are shown read-only.
 */
public class PlanTaskTab extends AbstractSiblingNavigationTab<PlanTask> {

	private static final long serialVersionUID = 1L;

	public PlanTaskTab() {
		super(PlanTask.class);
	}

	@Override
	protected String getTabTitle() {
		String name = getSelectionObject().getName();
		// isBlank covers null too, so a missing or blank name falls back to the tab's resource
		// label and a new task still gets a readable title.
		return StringUtils.isBlank(name) ? ResourceUtil.getLabel(getName()) : name;
	}

	@Override
	protected ObservableList<PlanTask> getSiblings() {
		// The root file is cast to PlanFile, so this tab works only below a plan file.
		return ((PlanFile) getRootFile()).getTasks();
	}

	@Override
	protected Component createContent() {
		PaceFormBuilder builder = new PaceFormBuilder(true, FormBuilder.LABEL_PREF, FormBuilder.EDIT_200);
		builder.addLabeled(this, TextComponentFactory.createTextComponent(this, getPresentationModel(), "", "name", ""));
		builder.newLine();
		// Null stands where PlanProjectTab passes a list of allowed values for its state box.
		builder.addLabeled(this, ComboBoxFactory.createEnumComboBox(this, getPresentationModel(), "", "category", PlanCategory.class, (List<PlanCategory>) null, false, true));
		builder.newLine();
		builder.addLabeled(this, NumberComponentFactory.createBigDecimalComponent(this, getPresentationModel(), "", "hours"));
		builder.newLine();
		builder.addLabeled(this, PlanForms.createDateComponent(this, getPresentationModel(), "due"));
		builder.newLine();
		builder.addLabeled(this, CheckBoxFactory.createCheckBoxComponent(this, getPresentationModel(), "", "done", "", Boolean.TRUE));
		builder.newLine();
		builder.addLabeled(this, NumberComponentFactory.createReadOnlyBigDecimalComponent(this, getPresentationModel(), "", "rate"));
		builder.newLine();
		builder.addLabeled(this, NumberComponentFactory.createReadOnlyBigDecimalComponent(this, getPresentationModel(), "", "cost"));
		return builder.getPanel();
	}
}
