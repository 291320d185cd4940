package com.jalveria.mrw.pace.gui.config;

/**
 * GUI state to be written to and read from configuration.
 *
 */
public interface GuiStateComponent {

	/**
	 * Returns this component's GUI state to be stored; the currently stored value is passed in.
	 */
	public PaceConfig getGuiState(PaceConfig _currentValue);
	public void setGuiState(PaceConfig guiState);
	
}
