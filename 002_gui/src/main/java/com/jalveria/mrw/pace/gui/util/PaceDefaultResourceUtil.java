/*
 * Extends the inherited resource setup. For BoundBigDecimalTextField components it also looks up
 * formatters under the component's name. For actions it first sets the "ActionName" value from the
 * resource key.
 */
package com.jalveria.mrw.pace.gui.util;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Additionally delivers the big decimal formatters to
 * BoundBigDecimalTextField components and initializes the action name.
 */
public class PaceDefaultResourceUtil<M extends ComponentMetaData> extends DefaultResourceUtil<M> {

	@Override
	public void initComponent(JComponent component, boolean defaultIfNull, M metaData) {
		super.initComponent(component, defaultIfNull, metaData);
		if (component instanceof BoundBigDecimalTextField) {
			BoundBigDecimalTextField bigDecimalTextField = (BoundBigDecimalTextField) component;
			String key = component.getName();
			BigDecimalFormatter format[] = getFormat(key);
			// A null or empty lookup result leaves the field's current formatters unchanged.
			if (format != null && format.length > 0) {
				bigDecimalTextField.setBigDecimalFormatter(format);
			}
		}
	}

	@Override
	public void initAction(Action action, String key) {
		// Runs before the inherited setup of the action.
		initValue(action, "ActionName", key);
		super.initAction(action, key);
	}

}
