/*
 * Save action for plan files that reuses the load action's filter and extension; the constructor
 * flag picks save or save as.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.actions.AbstractFileSave;
import com.jalveria.mrw.pace.model.AbstractFile;

import javax.swing.filechooser.FileFilter;

/**
 * Saves plan files: two beans, save (false) and save as (true).
 */
public class PlanFileSave extends AbstractFileSave {

	private static final long serialVersionUID = 1L;

	public PlanFileSave(boolean saveAs) {
		super(saveAs);
	}

	@Override
	public FileFilter getFileFilter(AbstractFile file) {
		return PlanFileLoad.FILTER;
	}

	@Override
	public String getFileExtension(AbstractFile file, boolean dot) {
		// With dot the result is ".plan", without it "plan".
		return dot ? PlanFileLoad.EXTENSION : PlanFileLoad.EXTENSION.substring(1);
	}
}
