package com.jalveria.mrw.pace.gui.util;

import java.awt.Component;

/**
 * A ListCellRenderer that requires a parent Component
 */
public interface ParentAwareListCellRenderer {

    /**
     * Sets the parent component.
     * 
     * @param parentComponent
     */
    public void setParentComponent(Component parentComponent);

}
