/*
 * Copies a computed map onto objects held in another map. The value model's result is a map from
 * keys to values. For each key, the applicator sets the named property on the object that the
 * target map holds under that key. A null result clears the property on every object in the target
 * map. The condition check comes from the parent class, and isTargetProperty reports whether a
 * property path points into one of this map's entries.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.util.Log;
import com.jalveria.util.PropertyDescriptor;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Conditional Applicator that is applied if the <STRONG>conditionProperty</STRONG> contains the value <STRONG>TRUE=
 * </STRONG> and applies the result of the valueModel to all values in the <STRONG>mapName</STRONG>. Applied with setter
 * <STRONG>propertyName</STRONG>.
 */
public class ConditionalMapApplicator extends ConditionalValueApplicator {
    private final String mapName;

    protected ConditionalMapApplicator(final Object object, final String mapName, final String propertyName, final NestedProperty conditionProperty, final ValueModel model) {
        this(object, mapName, propertyName, conditionProperty, false, model);
    }

    protected ConditionalMapApplicator(final Object object, final String mapName, final String propertyName, final NestedProperty conditionProperty, final boolean negative, final ValueModel model) {
    	super(object, propertyName, conditionProperty, negative, model);
        this.mapName = mapName;
        if (model != null) {
            // The parent constructor's initial event runs before mapName is assigned, so
            // doPropertyChange sees null and does nothing. This repeats the event once mapName is
            // set.
            propertyChange(new PropertyChangeEvent(model, "value", null, model.getValue()));
        }
    }

    @Override
	protected void doPropertyChange(final boolean force) {
        // Unless forced, a dirty model is skipped so that a value still pending recalculation is
        // not copied into the map.
        if (!force && getValueModel().isDirty()) {
            return;
        }
        if (mapName == null) {
            // do nothing
        } else {

            try {
                // The target map is read fresh through the nested bean path on every change, so
                // replacing the map object is picked up.
                final Map<?, ?> map = (Map<?, ?>) PropertyUtils.getNestedProperty(getObject(), mapName);
                final Map<?, ?> value = (Map<?, ?>) getValueModel().getValue();

                // For example, a result of {a=5} sets propertyName to 5 on map.get("a"). Objects
                // in the target map whose keys are missing from the result are left untouched.
                if (getValueModel().getValue() != null) {
                    for (final Map.Entry<?, ?> entry : value.entrySet()) {
                        PropertyUtils.setProperty(map.get(entry.getKey()), getPropertyName(), entry.getValue());
                    }
                } else {
                    // With no result, each object in the target map gets propertyName set to null.
                    for (final Map.Entry<?, ?> entry : map.entrySet()) {
                        PropertyUtils.setProperty(map.get(entry.getKey()), getPropertyName(), null);
                    }
                }

            } catch (final IllegalAccessException e) {
                Log.error(this, e, "Applying new value " + getValueModel().getValue() + " to " + getPropertyName());
                e.printStackTrace();
            } catch (final InvocationTargetException e) {
                Log.error(this, e, "Applying new value " + getValueModel().getValue() + " to " + getPropertyName());
                e.printStackTrace();
            } catch (final NoSuchMethodException e) {
                Log.error(this, e, "Applying new value " + getValueModel().getValue() + " to " + getPropertyName());
                e.printStackTrace();
            }
        }
    }

    /**
     * @param property
     * @return the property is the property of an instance stored inside the map that is targetted by this applicator
     *         (including the propertyName)
     * @see com.jalveria.mrw.pace.formula.SimpleValueApplicator#isTargetProperty(java.lang.String)
     */
    @Override
	public boolean isTargetProperty(final String property) {
        final PropertyDescriptor propertyDescriptor = new PropertyDescriptor(getObject(), property);
        // Only a longer path that ends in propertyName can qualify. For example, with propertyName
        // "amount", "rates.x.amount" passes, but "amount" alone does not.
        if (!propertyDescriptor.getPropertyName().endsWith(getPropertyName())
                || propertyDescriptor.getPropertyName().length() <= getPropertyName().length()) {
            return false;
        } else if (this.mapName == null) {
            return false;
        } else {
            try {
            // Drops propertyName plus its one-character separator, so "rates.x.amount" becomes
            // "rates.x", the path of the owning entry.
            final PropertyDescriptor mapEntryPropertyDescriptor = new PropertyDescriptor(propertyDescriptor.getObject(),
                    propertyDescriptor.getPropertyName().substring(0, propertyDescriptor.getPropertyName().length() - getPropertyName().length() - 1));

                final Object mapEntry = mapEntryPropertyDescriptor.getPropertyValue();
                final Map<?, ?> map = (Map<?, ?>) PropertyUtils.getNestedProperty(getObject(), this.mapName);
                for (final Object object :  map.values()) {
                    // Compares by identity, so an equal but distinct object does not count as an
                    // entry of this map.
                    if (object != null && object == mapEntry) {
                        return true;
                }

            }
            } catch (final IllegalAccessException e) {
                e.printStackTrace();
            } catch (final InvocationTargetException e) {
                e.printStackTrace();
            } catch (final NoSuchMethodException e) {
                e.printStackTrace();
            }
            // Both a reflection failure and an entry found in none of the map's values end up here
            // as false.
            return false;

        }
    }

    public String getMapName() {
        return this.mapName;
    }

}
