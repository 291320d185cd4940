/*
 * Base class for the application's actions. The resource key passed at construction is stored in
 * the name field and also as both the NAME and "ActionName" values. setup lets ResourceUtil
 * initialise the action from its resources, and cleanupAndDisconnect is an empty hook that
 * subclasses override to detach their listeners. It also carries an arbitrary actualObject and an
 * inMenu flag for callers to set and read.
 */
package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.ApplicationComponent;
import com.jalveria.mrw.pace.gui.util.AbstractPaceAction;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Cursor;

import javax.swing.Action;

public abstract class DefaultPaceAction extends AbstractPaceAction implements ApplicationComponent {

	/** Serial uid. */
	private static final long serialVersionUID = 1L;
	/** Name for this action. */
	private String name = null;
	private boolean inMenu = false;

	/**
	 * Shared cursors that subclasses can switch between around long-running work.
	 */
	protected static final Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
	protected static final Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);

	private Object actualObject = null;

	/**
	 * Create The DefaultPaceAction.
	 * 
	 * @param aName
	 *            Name of the action.
	 */
	public DefaultPaceAction(String aName) {
		super();
		name = aName;
		// getName returns the stored field, so it keeps returning the key even if the NAME value
		// is replaced later.
		putValue("ActionName", aName);
		putValue(Action.NAME, aName);
	}

	public Object getActualObject() {
		return actualObject;
	}

	public void setActualObject(Object actualObject) {
		this.actualObject = actualObject;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setup() {
		// Subclasses that override setup call this first, before attaching their own listeners.
		ResourceUtil.initAction(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}

	/**
	 * {@inheritDoc}
	 */
	public void cleanupAndDisconnect() {

	}

	public boolean isInMenu() {
		return inMenu;
	}

	public void setInMenu(boolean inMenu) {
		this.inMenu = inMenu;
	}
}
