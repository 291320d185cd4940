/*
 * Calculates queued value models one at a time in first-in, first-out order, all under the object
 * lock. A repeated request moves the model to the tail instead of queueing it twice. Each request
 * immediately tries to drain the queue unless the engine is paused or already calculating, so a
 * request made during a calculation is picked up by the running loop.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SingleCalculationCalculationEngineImpl implements CalculationEngine {

	private List<ValueModel> toBeCalculated = new ArrayList<ValueModel>();
	private boolean isPaused = false;
	private boolean isCalculating = false;

	@Override
	public void addNewCalculation(ValueModel source, CalculationReason reason) {
		synchronized (this) {
			if (Log.isDebugEnabled(this)) {
				Log.debug(this, "addNewCalculation "
						+ source.getFormula().getBeanName());
			}
			// Removing and then re-adding puts source at the tail, e.g. queue [a,b] plus a gives
			// [b,a].
			if (toBeCalculated.contains(source)) {
				toBeCalculated.remove(source);
			}
			toBeCalculated.add(source);
			tryCalculation();
		}
	}

	private void calculate(ValueModel source) {
		synchronized (this) {
			// While set, nested tryCalculation calls from within source.calculate() return at
			// once, and the outer while loop picks up their work.
			isCalculating = true;
			try {
				source.calculate();
			} finally {
				isCalculating = false;
			}
		}
	}

	public void tryCalculation() {
		synchronized (this) {
			while (toBeCalculated.size() > 0 && !isPaused && !isCalculating) {
				ValueModel source = toBeCalculated.remove(0);
				calculate(source);
			}
		}
	}

	@Override
	public void removeCalculation(ValueModel source) {
		synchronized (this) {
			toBeCalculated.remove(source);
		}
	}

	@Override
	public boolean isIdle() {
		synchronized (this) {
			return toBeCalculated.isEmpty() && !isCalculating;
		}
	}
	
	@Override
	public void setPaused(boolean paused) {
		synchronized (this) {
			this.isPaused = paused;
			if (isPaused == false) {
				tryCalculation();
				// calculate whatever dynamically called calculation engine was paused
			}
		}
	}

	@Override
	public boolean isPaused() {
		synchronized (this) {
			return isPaused;
		}
	}

	@Override
	public int getSize() {
		synchronized (this) {
			return toBeCalculated.size();
		}
	}

	@Override
	public void forceToBeIdle(Throwable e) {
		throw new UnsupportedOperationException();
	}

}
