/*
 * Returns the given variable map unchanged for every property, so no plan property adds variables.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.util.GuiVariableMapUtils;
import com.jalveria.util.PropertyDescriptor;

/**
 * Bean "guiVariableMapUtils": the plan's properties need no extra variables.
 */
public class PlanVariableMapUtils extends GuiVariableMapUtils {

	@Override
	public VariableMapFactory.VariableMap improveVariableMap(VariableMapFactory.VariableMap mapToExtend, PropertyDescriptor property) {
		return mapToExtend;
	}
}
