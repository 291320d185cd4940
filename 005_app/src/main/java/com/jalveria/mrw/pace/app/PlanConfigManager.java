package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.AbstractConfigManager;
import com.jalveria.mrw.pace.gui.config.PaceConfig;

import java.io.File;
import java.util.Locale;

/**
 * Keeps the config and GUI state files in one directory (created when missing). A locale stored
 * as program/locale (e.g. "fr") becomes the default locale.
 */
public class PlanConfigManager extends AbstractConfigManager {

	public PlanConfigManager(String configDir, String configFileName, String guiStateFileName) {
		super(configDir, configFileName, guiStateFileName);
	}

	@Override
	protected File getPropertyFile(String propertyFileName, String propertyDirName) {
		File dir = new File(propertyDirName);
		dir.mkdirs();
		return new File(dir, propertyFileName);
	}

	@Override
	public void restoreLocale() {
		PaceConfig program = getConfig().getConfig(CONFIG_PROGRAM);
		if (program != null && program.getString("locale") != null) {
			Locale.setDefault(new Locale(program.getString("locale")));
		}
	}
}
