/*
 * Pauses a list of calculation engines while observable fire events run, with nesting counted in
 * one shared counter. The before-fire runnable pauses every engine only when the count rises from
 * 0 to 1, and the after-fire runnable unpauses them, last engine first, once the count falls to
 * zero or below. setCalculationEngines must be called before either runnable runs.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.aspects.observable.BeforeAndAfterFireHandler;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Simple BeforeAndAfterFireHandler that blocks And Unblocks CalculationEngines. The CalculationEngines will only pause
 * if this handler is active or 'locked'.
 */
public class CalculationEngineBlocker implements BeforeAndAfterFireHandler {

    /**
     * Shared by both runnables. With two nested fires the count goes 1, 2, 1, 0, so only the
     * outermost block and unblock touch the engines.
     */
    private AtomicInteger blocks = new AtomicInteger(0);
    private List<CalculationEngine> calculationEngines = null;
    private Runnable blocker = new Blocker();
    private Runnable unblocker = new UnBlocker();

    public Runnable getBlocker() {
        return blocker;
    }

    @Override
    public Runnable getBeforeFireRunnable() {
        return getBlocker();
    }

    public Runnable getUnBlocker() {
        return unblocker;
    }

    @Override
    public Runnable getAfterFireRunnable() {
        return getUnBlocker();
    }

    /**
     * Set the CalculationEngines that will be locked/unlocked
     * 
     * @param calculationEngines
     *            the CalculationEngines that will be locked/unlocked
     */
    public void setCalculationEngines(final List<CalculationEngine> calculationEngines) {
        this.calculationEngines = calculationEngines;
    }

    private class Blocker implements Runnable {

        @Override
        public void run() {
            final int newBlocks = blocks.incrementAndGet();
            if (newBlocks == 1) {

                for (final CalculationEngine calculationEngine : calculationEngines) {
                    calculationEngine.setPaused(true);
                }
            }

        }
    }

    private class UnBlocker implements Runnable {

        @Override
        public void run() {

            final int newBlocks = blocks.decrementAndGet();
            // Uses <= rather than == so that a count driven below zero still unpauses the engines.
            if (newBlocks <= 0) {
                for (int i = calculationEngines.size() - 1; i >= 0; i--) {
                    calculationEngines.get(i).setPaused(false);
                }
            }

        }
    }
}
