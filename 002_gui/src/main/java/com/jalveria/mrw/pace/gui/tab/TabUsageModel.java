package com.jalveria.mrw.pace.gui.tab;

/** ways in which the application handles its tabs */
public enum TabUsageModel {
	ECLIPSE, 
	BROWSER;
}
