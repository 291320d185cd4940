package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;

/**
 * The main window (bean "applicationFrame"); spring.xml gives it its parts.
 */
public class PlanFrame extends AbstractApplicationFrame {

	private static final long serialVersionUID = 1L;
}
