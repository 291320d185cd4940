/*
 * Holds the top-level menus. setup names the bar from the application code, applies resources,
 * then sets up each menu and adds it in list order. The list must be set before setup for the
 * menus to appear, and cleanupAndDisconnect does nothing.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

public class ApplicationMenuBar extends JMenuBar implements ApplicationComponent
{
	private static final long serialVersionUID = 1L;

	private List<ApplicationMenu> menus = new ArrayList<>();

	@Override
	public void setup()
	{
		setName(AbstractApplication.instance().getApplicationCode()+".menu");
		ResourceUtil.initComponent(this);
		
		for(ApplicationMenu menu: menus)
		{
			menu.setup();
			add(menu);
		}
	}

	public List<ApplicationMenu> getMenus()
	{
		return menus;
	}

	public void setMenus(List<ApplicationMenu> menus)
	{
		this.menus = menus;
	}

	@Override
	public void cleanupAndDisconnect()
	{
	}
}
