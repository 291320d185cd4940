/*
 * Errors panel that renders errors in detail and hands every file the same filter list, which is
 * injected through setErrorFilters.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.AbstractApplicationErrors;
import com.jalveria.mrw.pace.gui.errors.AbstractErrorFilter;
import com.jalveria.mrw.pace.gui.errors.ErrorTreeModel;
import com.jalveria.mrw.pace.model.AbstractFile;

import java.util.List;

/**
 * The errors panel; its filters come from spring.xml.
 */
public class PlanErrors extends AbstractApplicationErrors {

	private static final long serialVersionUID = 1L;

	private List<AbstractErrorFilter> errorFilters;

	@Override
	public ErrorTreeModel.ErrorRendering getGlobalErrorRendering() {
		return ErrorTreeModel.ErrorRendering.DETAILED;
	}

	@Override
	protected List<AbstractErrorFilter> getErrorFilters(AbstractFile file) {
		// The file argument is ignored, and until the setter has run this returns null.
		return errorFilters;
	}

	public void setErrorFilters(List<AbstractErrorFilter> errorFilters) {
		this.errorFilters = errorFilters;
	}
}
