package com.jalveria.mrw.pace.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The state of a long task: total, current progress, a note (possibly a resource key), and whether it
 * runs or was cancelled. It runs from the first setProgress until stop. Every state change is reported
 * to the ChangeListeners on the calling thread, usually a worker thread; listeners that touch Swing
 * re-post to the event thread.
 */
public class ProgressMonitor {

	private final String title;
	private final boolean cancelAllowed;
	private final int milliSecondsToWait;

	/** A total of 0 or less means the amount of work is not known. */
	private volatile int total;
	private volatile int current = 0;
	private volatile String note;
	private volatile boolean running = false;
	private volatile boolean canceled = false;

	/** Listeners may remove themselves while being notified. */
	private final List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();

	public ProgressMonitor(int total, String title, String note, boolean cancelAllowed, int milliSecondsToWait) {
		this.total = total;
		this.title = title;
		this.note = note;
		this.cancelAllowed = cancelAllowed;
		this.milliSecondsToWait = milliSecondsToWait;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
		fireStateChanged();
	}

	public int getCurrent() {
		return current;
	}

	/**
	 * Sets the current progress and marks the monitor running.
	 */
	public void setProgress(int current) {
		this.current = current;
		this.running = true;
		fireStateChanged();
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
		fireStateChanged();
	}

	public String getTitle() {
		return title;
	}

	public boolean isCancelAllowed() {
		return cancelAllowed;
	}

	public void cancel() {
		canceled = true;
		fireStateChanged();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void stop() {
		running = false;
		fireStateChanged();
	}

	public boolean isRunning() {
		return running;
	}

	public int getMilliSecondsToWait() {
		return milliSecondsToWait;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listeners.remove(listener);
	}

	private void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(event);
		}
	}
}
