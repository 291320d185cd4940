/*
 * Builds a date chooser for the plan's forms, bound to one property of a tab's presentation model
 * and named after the tab's form prefix plus that property; the tab keeps the chooser for
 * disposal, so the caller only has to add the returned component to its layout.
 */
package com.jalveria.mrw.pace.app.tab;

import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.DisposableJDateChooser;
import com.jalveria.mrw.pace.gui.util.JDateChooserBinder;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.SwingSafePresentationModel;

/**
 * Form fields the form factories do not make: a date chooser bound to a date property.
 */
final class PlanForms {

	private PlanForms() {
	}

	static DisposableJDateChooser createDateComponent(DefaultTab<?> tab, SwingSafePresentationModel<?> model, String property) {
		DisposableJDateChooser chooser = new DisposableJDateChooser();
		new JDateChooserBinder(model.getModel(property), chooser);
		ResourceUtil.initComponentName(chooser, tab.getFormPrefix() + property);
		ResourceUtil.initComponent(chooser, tab);
		tab.addDisposable(chooser);
		return chooser;
	}
}
