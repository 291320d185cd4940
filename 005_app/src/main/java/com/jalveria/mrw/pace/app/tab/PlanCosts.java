package com.jalveria.mrw.pace.app.tab;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.app.PlanFile;
import com.jalveria.mrw.pace.gui.model.ObjectWrapper;
import com.jalveria.mrw.pace.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The plan seen as its costs: the tasks with the file's totals. Changes of the file are passed on
 * as changes of this wrapper, so the totals rows follow them.
 */
public class PlanCosts extends ObjectWrapper<PlanFile> implements PropertyChangeListener, Disposable {

	public PlanCosts(PlanFile file) {
		super(file);
		((JavaBean) file).addPropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		((JavaBean) this).fireForcedPropertyChange("wrappedObject." + evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}

	@Override
	public void cleanupAndDisconnect() {
		((JavaBean) getWrappedObject()).removePropertyChangeListener(this);
	}
}
