/*
 * Wrapper that delivers property change events to a delegate on the event dispatch thread. The
 * event is passed directly when already on that thread; otherwise it is queued with invokeLater or
 * run with invokeAndWait, which blocks the caller until delivery.
 */
package com.jalveria.mrw.pace.gui.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

public class SwingSafePropertyChangeListener implements PropertyChangeListener {

	private PropertyChangeListener listener;
	private final boolean useInvokeAndWait;

	public SwingSafePropertyChangeListener(final PropertyChangeListener listener, boolean useInvokeAndWait) {
		super();
		this.listener = listener;
		this.useInvokeAndWait = useInvokeAndWait;
	}

	@Override
	public void propertyChange(final PropertyChangeEvent event) {
		if(SwingUtilities.isEventDispatchThread()) {
			listener.propertyChange(event);
		} else {
			try {
				if (useInvokeAndWait) {
					SwingUtilities.invokeAndWait(new PropertyChangeTask(event));					
				} else {
					SwingUtilities.invokeLater(new PropertyChangeTask(event));
				}
			} catch(InterruptedException e) {
				// Only invokeAndWait throws these: interruption while waiting, or
				// InvocationTargetException carrying what the delegate threw.
				throw new RuntimeException(e);
			} catch(InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Inner class so run() reaches the enclosing delegate.
	 */
	private class PropertyChangeTask implements Runnable {
		private PropertyChangeEvent event;

		public PropertyChangeTask(PropertyChangeEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			listener.propertyChange(event);
		}
	}

}
