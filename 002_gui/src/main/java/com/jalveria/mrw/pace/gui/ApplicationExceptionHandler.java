/*
 * Handles exceptions no thread caught: it prints and logs the trace, then queues on the event
 * thread an error dialog with the detail panel and the Quit choice enabled.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.util.Log;

import javax.swing.SwingUtilities;

public class ApplicationExceptionHandler implements Thread.UncaughtExceptionHandler 
{
	@Override
	public void uncaughtException(Thread  t, final Throwable e) 
	{
		e.printStackTrace(System.err);
		Log.error(this,e,"Uncaught Exception ");
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				new ApplicationErrorDialog("uncaught",true,e).doShow();
			}
		});
	}

}
