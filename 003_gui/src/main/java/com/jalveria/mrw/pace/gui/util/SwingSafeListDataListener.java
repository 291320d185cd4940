/*
 * Wrapper that delivers ListDataListener callbacks to a delegate on the Swing event dispatch
 * thread. On that thread each event is passed straight through. From any other thread it is
 * wrapped in a task and either queued with invokeLater or run with invokeAndWait, which blocks the
 * caller until the delegate has finished. Checked exceptions from invokeAndWait are rethrown as
 * RuntimeException.
 */
package com.jalveria.mrw.pace.gui.util;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SwingSafeListDataListener implements ListDataListener {

	private ListDataListener listener;
	/**
	 * When true, the calling thread waits for delivery; when false, it returns at once and
	 * delivery happens later in queue order.
	 */
	private boolean useInvokeAndWait;

	public SwingSafeListDataListener(final ListDataListener listener, final boolean useInvokeAndWait) {
		super();
		this.listener = listener;
		this.useInvokeAndWait = useInvokeAndWait;
	}

	@Override
	public void contentsChanged(final ListDataEvent event) {
		if(SwingUtilities.isEventDispatchThread()) {
			listener.contentsChanged(event);
		} else {
			try {
				if (useInvokeAndWait) {
					SwingUtilities.invokeAndWait(new ContentsChangedTask(event));
				} else {
					SwingUtilities.invokeLater(new ContentsChangedTask(event));
				}
			} catch(InterruptedException e) {
				// Reached only with invokeAndWait: interruption while waiting, or
				// InvocationTargetException when the delegate itself threw; the cause stays
				// attached.
				throw new RuntimeException(e);
			} catch(InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void intervalAdded(final ListDataEvent event) {
		if(SwingUtilities.isEventDispatchThread()) {
			listener.intervalAdded(event);
		} else {
			try {
				if (useInvokeAndWait) {
					SwingUtilities.invokeAndWait(new IntervalAddedTask(event));
				} else {
					SwingUtilities.invokeLater(new IntervalAddedTask(event));
				}
			} catch(InterruptedException e) {
				throw new RuntimeException(e);
			} catch(InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public void intervalRemoved(final ListDataEvent event) {
		if(SwingUtilities.isEventDispatchThread()) {
			listener.intervalRemoved(event);
		} else {
			try {
				if (useInvokeAndWait) {
					SwingUtilities.invokeAndWait(new IntervalRemovedTask(event));
				} else {
					SwingUtilities.invokeLater(new IntervalRemovedTask(event));
				}
			} catch(InterruptedException e) {
				throw new RuntimeException(e);
			} catch(InvocationTargetException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Inner rather than static classes, so run() can reach the enclosing listener; each holds the
	 * event and hands it over unchanged.
	 */
	private class ContentsChangedTask implements Runnable {
		private ListDataEvent event;

		private ContentsChangedTask(ListDataEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			listener.contentsChanged(event);
		}
	}

	private class IntervalAddedTask implements Runnable {
		private ListDataEvent event;

		private IntervalAddedTask(ListDataEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			listener.intervalAdded(event);
		}
	}

	private class IntervalRemovedTask implements Runnable {
		private ListDataEvent event;

		private IntervalRemovedTask(ListDataEvent event) {
			this.event = event;
		}

		@Override
		public void run() {
			listener.intervalRemoved(event);
		}
	}

}
