/*
 * Keeps a ValueModel and a JDateChooser in step in both directions. Subject changes reach
 * updateComponent through SubjectValueChangeHandler, which copies a Date or null into the chooser.
 * Any property change on the chooser writes its date back to the subject, but only while the
 * chooser is showing. Both directions compare dates by reference, so a value written by one side
 * is not written straight back by the other.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jgoodies.binding.value.ValueModel;
import com.toedter.calendar.JDateChooser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

public final class JDateChooserBinder implements PropertyChangeListener {
    private final ValueModel subject;
    private SubjectValueChangeHandler subjectValueChangeHandler;

    private final JDateChooser dateChooser;

    public JDateChooserBinder(ValueModel subject, JDateChooser dateChooser) {
        if (subject == null) {
            throw new NullPointerException("The subject must not be null.");
        }
        this.subject = subject;
        this.dateChooser = dateChooser;
        this.subjectValueChangeHandler = new SubjectValueChangeHandler();
        subject.addValueChangeListener(subjectValueChangeHandler);
        
        dateChooser.addPropertyChangeListener(this);
        // The first sync runs after both listeners are registered, so the chooser starts out with
        // the subject's current date.
        updateComponent();
    }

    private void updateComponent() {
    	Object value = subject.getValue();
    	// A non-null value that is not a Date leaves the chooser unchanged.
    	if (value instanceof Date){
    		// only set the date if it is not already the same instance
    		if (dateChooser.getDate()!=(Date)value){
    			dateChooser.setDate((Date)value);
    		}
    	}else if (value == null) {
            dateChooser.setDate(null);
        }
    }
    
	/**
     * Observes the subject for value changes and updates the components
     * if the subject's value changes.
     */ 
    private final class SubjectValueChangeHandler implements PropertyChangeListener {

		
		/*
		 * (non-Javadoc)
		 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
		 */
		public void propertyChange(PropertyChangeEvent evt) {
			updateComponent();
		}    	
    }

	public void propertyChange(PropertyChangeEvent evt) {
		if (dateChooser.isShowing()){
			if (subject.getValue()!=dateChooser.getDate()){
				subject.setValue(dateChooser.getDate());
			}
		}
	}
}
