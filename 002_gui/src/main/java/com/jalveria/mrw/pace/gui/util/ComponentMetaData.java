/*
 * A type constructed from file GUI data and a variable map; EMPTY is one shared instance made with
 * both null.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.model.FileGuiData;

public class ComponentMetaData {
	public ComponentMetaData(FileGuiData data, VariableMapFactory.VariableMap variableMap) {
	}
	
	public static final ComponentMetaData EMPTY = new ComponentMetaData(null, null);
}
