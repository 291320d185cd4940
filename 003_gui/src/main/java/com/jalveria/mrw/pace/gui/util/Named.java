package com.jalveria.mrw.pace.gui.util;

/**
 * A {@link Named} instance must have a {@link #getName()} method.
 *
 */
public interface Named {

    /**
     * @return The name of this entity
     */
    public String getName();

}
