package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.AbstractApplication;

/**
 * The application (bean "application"); "plan" prefixes its component names and resource keys.
 */
public class PlanApplication extends AbstractApplication {

	@Override
	public String getApplicationCode() {
		return "plan";
	}
}
