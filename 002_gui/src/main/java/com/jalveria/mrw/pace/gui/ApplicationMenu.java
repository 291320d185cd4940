/*
 * Builds a menu from a list that mixes actions, nested menus and null separator markers.
 * setActions must be called before setup, because setup iterates the list to create the items and
 * recurses into submenus. cleanupAndDisconnect disposes Disposable entries, then empties both that
 * list and the menu.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.util.Disposable;

import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class ApplicationMenu extends JMenu implements ApplicationComponent
{
	private static final long serialVersionUID = 1L;
	private String id;
	private List<Object> actions = null;
	/**
	 * When true, each DefaultPaceAction added is marked as living in a menu via setInMenu(true).
	 */
	private boolean permanentMenu = true;

	public ApplicationMenu(String id)
	{
		this.id = id;
	}
	
	@Override
	public void setup()
	{
		setName(id);
		ResourceUtil.initComponent(this);
		
		String name;
		int actionIndex = 0;
		// Starts true so a null at the head of the list adds no separator.
		boolean lastWasSeparator = true;
		for(Object action: actions)
		{
			JMenuItem item = null;

			if(action != null)
			{
				name = null;

				if(action instanceof DefaultPaceAction)
				{
					if(permanentMenu)
						((DefaultPaceAction)action).setInMenu(true);
					name  = ((DefaultPaceAction)action).getName();
					item = add(((DefaultPaceAction)action));
					item.setEnabled(((DefaultPaceAction) action).isEnabled());
				}
				else
				if(action instanceof Action)
				{
					name  = (String) ((Action)action).getValue(Action.NAME);
					item = add(((Action)action));
					item.setEnabled(((Action) action).isEnabled());
				}
				else
				if(action instanceof ApplicationMenu)
				{
					((ApplicationMenu)action).setup();
					name  = ((ApplicationMenu)action).getName();
					item = add(((ApplicationMenu)action));
					item.setEnabled(((ApplicationMenu) action).isEnabled());
				}
				else
					throw new IllegalArgumentException("Can't add element of type "+action.getClass().getName()+" to menu ");

				item.setName(name);

				lastWasSeparator = false;
			}
			else
			{
				// null entries become separators, but never doubled and never trailing
				if(!lastWasSeparator)
				{
					// For [a, null, null, b] the first null adds a separator and the second is
					// skipped; for [a, null] the null is the last entry and adds nothing.
					if(actionIndex < actions.size()-1)
					{
						lastWasSeparator = true;
						addSeparator();
					}
				}
			}

			actionIndex++;
		}
	}

	public List<Object> getActions()
	{
		return actions;
	}

	public void setActions(List<Object> actions)
	{
		this.actions = actions;
	}
	
	@Override
	public void cleanupAndDisconnect()
	{
		for(Object action: actions)
			if(action instanceof Disposable)
				((Disposable)action).cleanupAndDisconnect();
		
		// setActions stores the caller's list itself, so this clears the caller's list too.
		actions.clear();
		
		removeAll();
	}

    public boolean isPermanentMenu()
    {
        return permanentMenu;
    }

    public void setPermanentMenu(boolean permanentMenu)
    {
        this.permanentMenu = permanentMenu;
    }
}
