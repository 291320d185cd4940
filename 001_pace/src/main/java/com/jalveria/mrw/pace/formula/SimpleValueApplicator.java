package com.jalveria.mrw.pace.formula;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.error.DirtySubFormulaFormulaError;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Copies a value model's value onto a property of a bean each time the model reports a change.
 */
public class SimpleValueApplicator implements ValueApplicator {

	/** the target property */
	private final String propertyName;
	/** the target bean */
	private final Object object;

	private ValueModel model;

	/**
	 * will register it self to the <i>model</i> as an listener and will change
	 * the property <i>propertyName</i> of <i>object</i>
	 */
	protected SimpleValueApplicator(final Object object,
			final String propertyName, final ValueModel model) {
		this.propertyName = propertyName;
		this.object = object;
		this.setValueModel(model);
	}

	@Override
	public synchronized void setValueModel(ValueModel model) {
		// Passing null detaches from the current model.
		if (model == null) {
			if (this.model != null) {
				((JavaBean) this.model).removePropertyChangeListener(this);
			}
			this.model = null;
		} else if (!(model instanceof JavaBean)) {
			throw new IllegalArgumentException(
					"model must be a JavaBean, but is a "
							+ model.getClass().getName());
		} else {
			if (this.model != null) {
				((JavaBean) this.model).removePropertyChangeListener(this);
			}
			((JavaBean) model).addPropertyChangeListener(this);
			this.model = model;
			// Applies the model's current value at once by firing a synthetic "value" event.
			propertyChange(new PropertyChangeEvent(model, "value", null, model
					.getValue()));
		}
	}

	/**
	 * Will apply the value of the ValueModel on the property
	 * <code>propertyName</code> of <code>object</code> when value does not have
	 * a dirty subformulaerror.
	 */
	@Override
	public synchronized void propertyChange(final PropertyChangeEvent event) {
		// && binds tighter than ||: the value is applied on any "value" event, or when "dirty"
		// turns false.
		if (event.getPropertyName().equals("value")
				|| event.getPropertyName().equals("dirty")
				&& Boolean.FALSE.equals(event.getNewValue())) {
			doPropertyChange(false);
		}
	}

	/**
	 * Will apply the value of the ValueModel on the property
	 * <code>propertyName</code> of <code>object</code> when the model is not
	 * dirty and its only error is not a dirty subformulaerror.
	 * 
	 * invocation after cleanupAndDisconnect() on model will have no influence.
	 */
	protected synchronized void doPropertyChange(final boolean bypassEngine) {
		final ValueModel theModel;
		// Nothing is applied after disconnect or while the model is dirty. A later dirty=false
		// event applies the value.
		if ((theModel = model) == null || theModel.isDirty()) {
			return;
		}
		final Collection<FormulaError> errors = theModel.getErrors();
		// The value is held back only when this is the sole error. Alongside other errors, it is
		// still applied.
		if (errors.size() == 1
				&& errors.iterator().next() instanceof DirtySubFormulaFormulaError) {
			// a single dirty sub-formula error: the value is not applied
			return;
		}
		final Object newValue = theModel.getValue();
		synchronized (this) {
			try {
				// be sure that there is still an object
				if (object != null) {
					PropertyUtils.setProperty(object, propertyName, newValue);
				}
			} catch (final IllegalAccessException e) {
				Log.error(this, e, "Applying new value " + newValue + " to "
						+ propertyName);
				// Reflection failures are logged and rethrown unchecked to whoever fired the
				// event.
				throw new RuntimeException(e);
			} catch (final InvocationTargetException e) {
				Log.error(this, e, "Applying new value " + newValue + " to "
						+ propertyName);
				throw new RuntimeException(e);
			} catch (final NoSuchMethodException e) {
				Log.error(this, e, "Applying new value " + newValue + " to "
						+ propertyName);
				throw new RuntimeException(e);
			}
		}
	}

	protected synchronized Object getObject() {
		return object;
	}

	public synchronized String getPropertyName() {
		return propertyName;
	}

	@Override
	public synchronized ValueModel getValueModel() {
		return model;
	}

	@Override
	public synchronized void cleanupAndDisconnect() {
		if (model != null) {
			((JavaBean) model).removePropertyChangeListener(this);
		}
		model = null;
	}

	/**
	 * @return <i>true</i> when <i>property</i> denotes on <i>object</i> the
	 *         same property as <code>propertyName</code>
	 */
	@Override
	public synchronized boolean isTargetProperty(String property) {
		if (object != null) {
			return propertiesEqual(object, property, propertyName);
		}
		return false;
	}

	/*
	 * returns true if property1 and property2 lead on object to the same
	 * property of the same target object, also when the paths differ
	 */
	protected static boolean propertiesEqual(Object object, String property1,
			String property2) {
		if (object == null) {
			return false;
		}
		// Identical paths match at once. Otherwise, only a path1 containing "(" or "[" is resolved
		// further.
		if (property1.equals(property2)) {
			return true;
		}
		if (!(property1.contains("(") || property1.contains("["))) {
			return false;
		}
		PropertyDescriptor property1Descriptor = new PropertyDescriptor(object,
				property1);
		PropertyDescriptor property2Descriptor = new PropertyDescriptor(object,
				property2);
		while (property1Descriptor != null
				&& property2Descriptor != null
				&& property1Descriptor.getObject().equals(

						property2Descriptor.getObject())
				&& !property1Descriptor.getPropertyName().equals(
						property2Descriptor.getPropertyName())
				&& (property1Descriptor.getPropertyName().contains("(") || property1Descriptor
						.getPropertyName().contains("["))) {
			// Both paths are reduced one step at a time while they point at the same object with
			// different names. A null from simplify ends the loop and the result is false.
			PropertyDescriptor[] simplify = property1Descriptor.simplify(1);
			property1Descriptor = (simplify == null ? null : simplify[1]);
			simplify = property2Descriptor.simplify(1);
			property2Descriptor = (simplify == null ? null : simplify[1]);
		}
		if (property1Descriptor != null
				&& property2Descriptor != null
				&& property1Descriptor.getObject().equals(

						property2Descriptor.getObject())
				&& property1Descriptor.getPropertyName().equals(
						property2Descriptor.getPropertyName())) {
			return true;
		}
		return false;
	}
}
