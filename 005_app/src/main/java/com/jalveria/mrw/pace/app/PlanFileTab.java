/*
 * Tab for a plan file that, after setup, shows one labelled text field bound to the file's name
 * property.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.form.FormBuilder;
import com.jalveria.mrw.pace.gui.util.form.PaceFormBuilder;
import com.jalveria.mrw.pace.gui.util.form.TextComponentFactory;

import java.awt.BorderLayout;

/**
 * The plan's own screen: its name.
 */
public class PlanFileTab extends DefaultTab<PlanFile> {

	private static final long serialVersionUID = 1L;

	public PlanFileTab() {
		super(PlanFile.class);
	}

	@Override
	public void setup() {
		// Runs first, because the presentation model used below comes from the base class.
		super.setup();
		PaceFormBuilder builder = new PaceFormBuilder(true, FormBuilder.LABEL_PREF, FormBuilder.EDIT_200);
		builder.addLabeled(this, TextComponentFactory.createTextComponent(this, getPresentationModel(), "", "name", ""));
		setLayout(new BorderLayout());
		// Placed at the top so the form keeps its preferred height.
		add(builder.getPanel(), BorderLayout.NORTH);
		setTitle(ResourceUtil.getLabel(getName()));
	}
}
