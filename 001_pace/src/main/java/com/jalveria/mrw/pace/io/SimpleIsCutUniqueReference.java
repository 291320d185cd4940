/*
 * Holds one deferred cut reference for a single property and, once the referenced object is known,
 * writes it into that property. The same CutReference is returned whatever situation type is asked
 * for.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.mrw.pace.model.ObservableSituationReferenceProperty;
import com.jalveria.mrw.pace.model.UniqueReference;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

public class SimpleIsCutUniqueReference implements IsCutUniqueReference {
	private final PropertyDescriptor property;
	private final CutReference reference;

	public SimpleIsCutUniqueReference(final PropertyDescriptor property, final Class<? extends UniqueReference> cutType,
			final String uniqueReference) {
		this.property = property;
		this.reference = new CutReference(cutType, uniqueReference);
	}

	public PropertyDescriptor getProperty() {
		return property;
	}
	
	@Override
	public CutReference getReference(SituationType situationType) {
		return reference;
	}

	/**
	 * When the owning object is an ObservableSituationReferenceProperty, the property name is read
	 * as a situation type name and the situationType argument plays no part. Otherwise the value
	 * is written through commons-beanutils. Reflection failures are logged as warnings and not
	 * thrown.
	 */
	@Override
	public void setValue(final Object value, SituationType situationType) {
		try {
			if (getProperty().getObject() instanceof ObservableSituationReferenceProperty) {
				setValue((ObservableSituationReferenceProperty) getProperty().getObject(), value, getProperty().getPropertyName());
			} else {
				PropertyUtils.setProperty(getProperty().getObject(), getProperty().getPropertyName(), value);
			}
		} catch (IllegalAccessException e) { 
			Log.warn(this, "Could not set " + getProperty().getPropertyName() + " for " + reference + ": " + e);
		} catch (InvocationTargetException e) { 
			Log.warn(this, "Could not set " + getProperty().getPropertyName() + " for " + reference + ": " + e.getCause());
		} catch (NoSuchMethodException e) { 
			Log.warn(this, "Could not set " + getProperty().getPropertyName() + " for " + reference + ": " + e);
		}
	}
	
    private <T> void setValue(final ObservableSituationReferenceProperty<?,?> target, T value,
    		String situationTypeString) {
        // valueOf throws IllegalArgumentException for a name that matches no situation type, and
        // none of the caller's handlers catch it.
        SituationType situationType = SituationType.valueOf(situationTypeString);
        ObservableSituationReferenceProperty<T, ?> observableSituationReferenceProperty = (ObservableSituationReferenceProperty<T, ?>) target;
        // Only situations that are already defined are updated. For an undefined situation the
        // value is dropped with a warning.
        if (observableSituationReferenceProperty.isDefined(situationType)) {
        	observableSituationReferenceProperty.setValue(situationType, value);
        } else {
        	Log.warn(this, "Not setting " + situationTypeString + " value on " + observableSituationReferenceProperty
        			+ ": situation not defined");
        }
    }

    @Override
    public String toString() {
    	return "UniqueReference " + reference + " at " + property;
    }
}
