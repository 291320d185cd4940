/*
 * A read-only ValueModel whose getValue always returns the object given at construction, which may
 * be null. Listener registration is ignored, because the value never changes and no change event
 * is fired.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeListener;

public final class ConstantValueHolder<T> implements ValueModel {
    
    private final T constant;
    
    public ConstantValueHolder(final T constant) {
        super();
        this.constant = constant;
    }
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public Object getValue() {
        return this.constant;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void setValue(final Object newValue) {
        // Any binding that tries to write through this model fails with this exception instead of
        // having the new value silently dropped.
        throw new UnsupportedOperationException("setValue not supported");
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void addValueChangeListener(final PropertyChangeListener l) {
        // do nothing
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void removeValueChangeListener(final PropertyChangeListener l) {
        // do nothing
    }

}
