package com.jalveria.mrw.pace.formula;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Implementation of a CalculationSourceObject that provides an unique Id
 *
 */
public abstract class AbstractCalculationSourceObject implements CalculationSourceObject {
    private static AtomicLong uniqueIdCount = new AtomicLong(0);

    /**
     * Assigned once per instance; the atomic counter keeps ids distinct across threads, starting
     * at 0.
     */
    private final long uniqueId = uniqueIdCount.getAndIncrement();

    @Override
    public long getUniqueId() {
        return uniqueId;
    }

}
