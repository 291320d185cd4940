package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.util.AbstractPaceErrorMessageArgumentsProvider;

/**
 * Bean "errorExtraInfoProvider": error dialogs get no extra information.
 */
public class PlanErrorExtraInfo extends AbstractPaceErrorMessageArgumentsProvider {

	@Override
	public String[] addExtraInfo(String[] activeArguments, Throwable cause) {
		return activeArguments;
	}
}
