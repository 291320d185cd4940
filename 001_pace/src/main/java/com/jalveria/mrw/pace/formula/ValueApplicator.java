package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.util.Disposable;

import java.beans.PropertyChangeListener;

/**
 * A listener on property changes that writes a ValueModel's value into a target property and can
 * be disposed.
 */
public interface ValueApplicator extends PropertyChangeListener, Disposable {

	/**
	 * checks if the specified property name is the target of this ValueApplicator (not the source name)
	 * @param propertyName
	 * @return
	 */
	public abstract boolean isTargetProperty(String propertyName);
	
	/**
	 * returns the ValueModel
	 * @return
	 */
	public abstract ValueModel getValueModel();
	
	/**
	 * sets the ValueModel for this applicator
	 * @param valueModel
	 */
	public abstract void setValueModel(ValueModel valueModel);

}
