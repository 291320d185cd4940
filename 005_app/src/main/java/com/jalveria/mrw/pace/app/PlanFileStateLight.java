package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.AbstractFileStateLight;

import java.util.Collections;
import java.util.List;

/**
 * The file-state light: every open plan is checked against its validators.
 */
public class PlanFileStateLight extends AbstractFileStateLight<PlanFile> {

	private static final long serialVersionUID = 1L;

	@Override
	public List<String> getHasResultsObserveProperties() {
		return Collections.singletonList("currentFile");
	}

	@Override
	public boolean hasResults(PlanFile file) {
		return true;
	}
}
