/*
 * Keeps a list-selecting observable list pointed at the current value of a nested property. The
 * property's value seeds the superclass, and each property change event passes the new value to
 * setSelectList. Cleanup unregisters the listener and disposes the property only when this object
 * created it.
 */
package com.jalveria.mrw.pace.util;

import com.jalveria.aspects.observable.JavaBean;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class NestedObservableList<E> extends ListSelectingObservableList<E>
		implements PropertyChangeListener
{

	private NestedProperty listProperty;

	/**
	 * True only if I created the nestedproperty. Then, I also disconnect it.
	 */
	private boolean disconnectForceNestedPropertyOnClose = false;

	/**
	 * @wbp.parser.constructor
	 */
	public NestedObservableList(Object parent, String propertyName)
	{
		this(new DefaultNestedProperty(parent, propertyName));
		// Set after delegating, so only this constructor marks the property it built as owned and
		// disposable.
		disconnectForceNestedPropertyOnClose = true;
	}

	public NestedObservableList(NestedProperty listProperty)
	{
		super((List<E>) listProperty.getValue());

		this.listProperty = listProperty;

		((JavaBean) this.listProperty).addPropertyChangeListener(this);
	}

	public synchronized void cleanupAndDisconnect()
	{
		// Repeated calls return here, because the property is nulled below.
		if (listProperty == null)
			return;

		((JavaBean) listProperty).removePropertyChangeListener(this);

		if (disconnectForceNestedPropertyOnClose)
			((Disposable) listProperty).cleanupAndDisconnect();

		// Once this is null, propertyChange ignores any later events.
		this.listProperty = null;

		super.cleanupAndDisconnect();
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		synchronized (this)
		{
			// Reads the property's current value rather than the event's new value.
			if (listProperty != null)
				super.setSelectList((List) listProperty.getValue());
		}
	}
}
