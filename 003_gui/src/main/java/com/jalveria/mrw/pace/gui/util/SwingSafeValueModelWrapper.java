/*
 * Relays value changes of a wrapped ValueModel to this model's own listeners on the Swing event
 * dispatch thread. Each change from the subject becomes the single pending event. On the dispatch
 * thread it is fired at once. Otherwise a queued task fires whatever event is pending when that
 * task runs, so bursts of changes collapse to the latest one. While an event waits, getValue
 * answers the value last delivered rather than the subject's newer value, so readers agree with
 * what listeners have seen. Writes go straight to the subject.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.value.AbstractValueModel;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Wrapper for {@link ValueModel} that takes the value change events
 * of the underlying {@code ValueModel} and pushes them through the
 * event dispatch thread.
 * 
 * Transient events that may occur during value change events are skipped.
 * The event that occurs last is transferred.
 *
 */
public final class SwingSafeValueModelWrapper extends AbstractValueModel 
implements PropertyChangeListener, Disposable {
    private static final long serialVersionUID = 1L;

    private final ValueModel subject;
    /**
     * Value last delivered to listeners, or the subject's value at construction; served by
     * getValue only while a change is pending.
     */
    private Object oldValue;
    
    /**
     * Guarded by this object's lock; null means every change from the subject has been delivered.
     */
    private PropertyChangeEvent pendingEvt;

    public SwingSafeValueModelWrapper(ValueModel subject) {
        this.subject = subject;
        this.subject.addValueChangeListener(this);
        this.oldValue = subject.getValue();
    }

    @Override
    public Object getValue() {
        synchronized (this) {
            // While a change waits for the dispatch thread, the last delivered value is returned
            // instead of the subject's newer one.
            return pendingEvt == null ? subject.getValue() : oldValue;
        }
    }

    public void setValue(Object newValue) {
        subject.setValue(newValue);
    }
    
    private void fireLastValueChange() {
        PropertyChangeEvent evt;
        synchronized (this) {
            // Taking and clearing together makes later queued tasks find null and do nothing:
            // three changes off the dispatch thread queue three tasks, the first fires the third
            // event, the other two fire nothing.
            evt = pendingEvt;
            pendingEvt = null;
        }
        
        if (evt != null) {
            oldValue = evt.getNewValue();
            // The old value sent is the one carried by the subject's last event, not necessarily
            // the value this wrapper last delivered.
            firePropertyChange("value", evt.getOldValue(), evt.getNewValue());
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        synchronized (this) {
            pendingEvt = evt;
        }
        
        if (SwingUtilities.isEventDispatchThread()) {
            fireLastValueChange();
        } else {
            SwingUtilities.invokeLater(new Runnable() {                
                public void run() {
                    fireLastValueChange();
                }
            });
        }
    }

    public void cleanupAndDisconnect() {
        // Detaches from the subject first so no new events arrive, then drops both general and
        // "value" listeners.
        subject.removeValueChangeListener(this);
        
        for (PropertyChangeListener pcl : getPropertyChangeListeners()) {
            removePropertyChangeListener(pcl);
        }
        
        for (PropertyChangeListener pcl : getPropertyChangeListeners("value")) {
            removePropertyChangeListener(pcl);
        }
    }
}
