/*
 * Selection over a single file, and createPaceGuiSelection rebuilds it for another variable map
 * from getRootFile.
 */
package com.jalveria.mrw.pace.gui.model;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.model.AbstractFile;

public class GuiDummySelection extends GuiSelection<AbstractFile> {

	public GuiDummySelection(AbstractFile object,VariableMapFactory.VariableMap variableMap) {
		// Passes the same file as both selected object and root file.
		super(object,variableMap,object);
	}

	@Override
	public GuiDummySelection createPaceGuiSelection(VariableMapFactory.VariableMap variableMap) {
		return new GuiDummySelection(getRootFile(), variableMap);
	}

}
