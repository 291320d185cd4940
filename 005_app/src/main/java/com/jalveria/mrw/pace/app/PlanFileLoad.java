/*
 * Load action whose only file filter is the shared FILTER, which the save action also uses.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.actions.AbstractFileLoad;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Opens plan files (.plan).
 */
public class PlanFileLoad extends AbstractFileLoad {

	private static final long serialVersionUID = 1L;

	static final String EXTENSION = ".plan";

	/** Accepts folders and .plan files. */
	static final FileFilter FILTER = new FileFilter() {
		@Override
		public boolean accept(File f) {
			// Folders pass so the chooser can browse into them, and lower-casing also lets names
			// ending in ".PLAN" through.
			return f.isDirectory() || f.getName().toLowerCase().endsWith(EXTENSION);
		}

		@Override
		public String getDescription() {
			// Looked up on each call, so it follows the current labels.
			return ResourceUtil.getLabel("plan.file.filter");
		}
	};

	@Override
	public List<? extends FileFilter> getFileFilters() {
		return Collections.singletonList(FILTER);
	}
}
