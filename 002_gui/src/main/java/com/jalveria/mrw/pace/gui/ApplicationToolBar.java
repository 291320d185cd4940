/*
 * Builds a non-floating toolbar from an action list. The list must be set before setup, which
 * iterates it. Each action becomes a button named after the action's NAME value. Each null entry
 * adds a separator, with no collapsing of repeated, leading or trailing nulls, unlike
 * ApplicationMenu. cleanupAndDisconnect does nothing.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class ApplicationToolBar extends JToolBar implements ApplicationComponent
{
	private static final long serialVersionUID = 1L;

	private String id;
	private List<Action> actions = null;
	
	public ApplicationToolBar(String id)
	{
		this.id = id;
	}

	@Override
	public void setup()
	{
		setFloatable(false);
		setName(id);
		ResourceUtil.initComponent(this);
		
		for(Action action: actions)
		{
			if(action != null)
			{
				String name  = (String) action.getValue(Action.NAME);
				JButton item = add(action);
				// The button's component name is the action's NAME value, which may be null if the
				// action defines none.
				item.setName(name);
			}
			else
				addSeparator();
		}
	}

	public List<Action> getActions()
	{
		return actions;
	}

	public void setActions(List<Action> actions)
	{
		this.actions = actions;
	}

	@Override
	public void cleanupAndDisconnect()
	{
	}
}
