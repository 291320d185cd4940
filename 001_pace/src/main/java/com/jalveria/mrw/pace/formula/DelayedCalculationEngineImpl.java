/*
 * Calculates queued value models on a single background thread started by the constructor.
 * addNewCalculation and removeCalculation change a queue without duplicates, and the worker polls
 * it, sets calculating during each calculation, and sleeps 100 ms when paused or when the queue is
 * empty. Queue access and the calculating flag share the instance lock, so isIdle reports an empty
 * queue and no running calculation as one consistent state. stop only sets a flag; the worker ends
 * after its current iteration.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.util.Log;

import java.util.concurrent.LinkedBlockingQueue;

public final class DelayedCalculationEngineImpl implements Runnable, CalculationEngine {

	// /CLOVER:OFF
	private LinkedBlockingQueue<ValueModel> toBeCalculated = new LinkedBlockingQueue<ValueModel>();

	private volatile boolean isPaused = false;

	/**
	 * Read and written only under the instance lock, which together with the queue check keeps
	 * isIdle consistent.
	 */
	private Boolean calculating = false;

	private volatile boolean isStopped = false;

	public DelayedCalculationEngineImpl() {
		new Thread(this).start();
	}

	/**
	 * A model already waiting is not queued again. An interrupted put is retried until it
	 * succeeds, and after stop the call returns without queueing.
	 */
	public void addNewCalculation(final ValueModel source, final CalculationReason reason) {
		while (true) {
			if (isStopped) {
				return;
			}
			synchronized (this) {
				try {
					if (!toBeCalculated.contains(source)) {
						toBeCalculated.put(source);
					}
					return;
				} catch (final InterruptedException e) {
				}
			}
		}
	}

	public void removeCalculation(final ValueModel source) {
		synchronized (this) {
			toBeCalculated.remove(source);
		}
	}

	public void run() {
		while (!isStopped) {
			ValueModel valueModel = null;
			if (!isPaused) {
				synchronized (this) {
					valueModel = toBeCalculated.poll();
					if (valueModel != null) {
						calculating = true;
					}
				}
			}
			if (valueModel != null) {
				try {
					valueModel.calculate();
				} catch (final RuntimeException e) {
					// A failing model does not end the worker thread; the next one is calculated.
					Log.error(this, e, "Calculation failed");
				} finally {
					synchronized (this) {
						calculating = false;
					}
				}
			} else {
				try {
					// Polling interval while paused or when there is nothing to do; setPaused
					// therefore takes effect within about 100 ms.
					Thread.sleep(100);
				} catch (final InterruptedException e) {
				}
			}
		}
	}

	/**
	 * @see com.jalveria.mrw.pace.formula.CalculationEngine#setPaused(boolean)
	 */
	public void setPaused(final boolean paused) {
		this.isPaused = paused;
	}

	public boolean isPaused() {
		return this.isPaused;
	}

	public boolean isIdle() {
		synchronized (this) {
			return toBeCalculated.isEmpty() && !calculating;
		}
	}

	public int getSize() {
		synchronized (this) {
			return toBeCalculated.size();
		}
	}

	/**
	 * Models still queued are left in the queue and not calculated.
	 */
	public void stop() {
		synchronized (this) {
			this.isStopped = true;
		}
	}

	public void forceToBeIdle(final Throwable e) {
		throw new UnsupportedOperationException();
	}
}
