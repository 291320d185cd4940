package com.jalveria.mrw.pace.gui.util;

import com.jalveria.util.TriStateBoolean;
import com.jgoodies.binding.value.ValueModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Connects a value model <tt>subject</tt> with a tristate-boolean checkbox.
 *
 *
 */
public final class TriStateBooleanCheckBoxBinder implements PropertyChangeListener {
    private final ValueModel subject;
	private final TriStateBooleanCheckBox checkBox;
    private final boolean valueModelIsBoolean;
    
    public TriStateBooleanCheckBoxBinder(ValueModel subject, 
    		TriStateBooleanCheckBox checkBox) {
        this(subject,checkBox,false);
    }

    /**
     * Creates a new TriStateBooleanCheckBoxBinder for the given subject and checkBox.
     * 
     * @param subject
     *            the data source 
     * @param checkBox
     *            the checkBox coordinated with the subject
     * @param valueModelIsBoolean tells if the optional valueModel 
     * 		has boolean values
     * @throws NullPointerException	when the subject is {@code null}
     */
    public TriStateBooleanCheckBoxBinder(ValueModel subject, 
    		TriStateBooleanCheckBox checkBox, boolean valueModelIsBoolean) {
    	// Checked explicitly so a null subject fails before any listener is registered; a null
    	// checkBox fails later, after the subject listener is already added.
    	if (subject == null) {
    		throw new NullPointerException("The subject must not be null.");
    	}
        this.subject = subject;
        this.checkBox = checkBox;
        this.valueModelIsBoolean = valueModelIsBoolean;
        
        // The link works both ways: subject changes update the check box, and check box "state"
        // changes are written back to the subject.
        subject.addValueChangeListener(new SubjectValueChangeHandler());
        checkBox.addPropertyChangeListener(this);
        // Initial sync so the check box shows the subject's current value at once.
        updateSelectedState();
    }

    /**
     * Updates the state of the checkbox if the value model holds a
     * tri-state value, or a boolean value ({@code null} included) when
     * the value model is boolean.
     */
    private void updateSelectedState() {
        // Values of any other type leave the check box state unchanged.
        Object value = subject.getValue();
        if (value instanceof TriStateBoolean) {
            checkBox.setState((TriStateBoolean) value);
        } else if (valueModelIsBoolean && (value == null || value instanceof Boolean)) {
            checkBox.setState(TriStateBoolean.forBoolean((Boolean) value));
        }
    }
    
    /**
     * If the value changes we update the checkbox state.
     */
    private final class SubjectValueChangeHandler implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent evt) {
            updateSelectedState();
        }
    }

    // PropertyChangeListener code ***********************************************
    
    /**
     * This method gets called when a property of the checkbox changes.
     * We update the ValueModel when the state property changed.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "state" changes are written back; all other check box properties are ignored.
        if (evt.getPropertyName().equals("state")) {
            if (valueModelIsBoolean) {    	
            	// In boolean mode the state is converted with toBoolean, so the subject receives
            	// Boolean values, not TriStateBoolean.
            	subject.setValue(checkBox.getState().toBoolean());
            } else {
            	subject.setValue(checkBox.getState());
            }
        }
    }
}
