package com.jalveria.mrw.pace.gui.util;

import javax.swing.AbstractAction;

/**
 * Root {@link AbstractAction} for all actions in the application.
 * This class merely ensures that all actions know their PACE name from birth.
 * 
 */
public abstract class AbstractPaceAction extends AbstractAction implements Named {
	
	private static final long serialVersionUID = 1L;

    /**
     * Key string for action properties. Nothing in this class stores a value under it.
     */
    public static final String ACTION_NAME = "ActionName";

	/* (non-Javadoc)
	 * @see com.jalveria.mrw.pace.gui.util.Named#getName()
	 */
	public abstract String getName();
	
}
