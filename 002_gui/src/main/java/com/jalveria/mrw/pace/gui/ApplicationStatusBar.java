/*
 * Provides a horizontal status strip. setup gives it a box layout with 10 px gaps, names it from
 * the application code and applies resources. It then adds a single stretching label with the
 * status.ok message. cleanupAndDisconnect does nothing.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.util.ResourceHelper;
import com.jidesoft.swing.JideBoxLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ApplicationStatusBar extends JPanel implements ApplicationComponent
{
	private static final long serialVersionUID = 1L;

	private JLabel statusLabel;

	@Override
	public void setup()
	{
		setLayout(new JideBoxLayout(this,JideBoxLayout.X_AXIS, 10));
		
		setName(AbstractApplication.instance().getApplicationCode()+".status");
		ResourceUtil.initComponent(this);

		statusLabel = new JLabel(ResourceHelper.getMessage("status.ok"));

		add(statusLabel,JideBoxLayout.VARY);
	}

	@Override
	public void cleanupAndDisconnect()
	{
	}
}
