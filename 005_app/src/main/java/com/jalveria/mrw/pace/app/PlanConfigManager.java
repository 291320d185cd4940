package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.AbstractConfigManager;
import com.jalveria.mrw.pace.gui.config.PaceConfig;
import com.jalveria.mrw.pace.util.ProfileUtil;

import java.io.File;
import java.util.Locale;

/**
 * Keeps the config and GUI state files in the config folder (the constructor's configDir) of the
 * application folder .plan in the user home, both created when missing. A locale stored as
 * program/locale (e.g. "fr") becomes the default locale.
 */
public class PlanConfigManager extends AbstractConfigManager {

	private static final String APPLICATION_DIR = ".plan";

	public PlanConfigManager(String configDir, String configFileName, String guiStateFileName) {
		super(configDir, configFileName, guiStateFileName);
	}

	@Override
	protected File getPropertyFile(String propertyFileName, String propertyDirName) {
		return ProfileUtil.getPropertyFile(propertyFileName, propertyDirName, APPLICATION_DIR);
	}

	@Override
	public void restoreLocale() {
		PaceConfig program = getConfig().getConfig(CONFIG_PROGRAM);
		if (program != null && program.getString("locale") != null) {
			Locale.setDefault(new Locale(program.getString("locale")));
		}
	}
}
