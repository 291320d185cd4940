package com.jalveria.mrw.pace.gui.config;

/**
 * Configuration to be written to the config file.
 *
 */
public interface ConfigComponent {

	/**
	 * Returns this component's configuration to be written; the currently stored value is passed
	 * in.
	 */
	PaceConfig getConfig(PaceConfig _currentValue);
	void setConfig(PaceConfig configuration);
	
}
