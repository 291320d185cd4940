/*
 * Base class for observable model objects that also act as calculation sources. It provides empty
 * lifecycle hooks and two queries that rely on the shared PaceObjectMetadataProvider singleton.
 * getChildObjects passes the object straight to the provider. getIgnoredObjects looks up the
 * ignore-property names for the runtime class, reads each value by reflection, and keeps only
 * values that are pace objects or observable lists. createClone copies a bean through BeanUtils
 * and returns null when any reflective step fails.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.AspectJavaBean;
import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.formula.AbstractCalculationSourceObject;
import com.jalveria.mrw.pace.model.metadata.PaceObjectMetadataProvider;
import com.jgoodies.binding.list.ObservableList;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

@Observable
public abstract class AbstractPaceObject extends AbstractCalculationSourceObject implements AspectJavaBean {

    /**
     * Hook called once construction is done.
     */
    public void initDone() {
    }

    public void cleanup() {
    }

    /**
     * A list of child objects possibly belonging to 'this' but not
     * necessarily a source or target for any relation.
     */
    public List<Object> getChildObjects() {
        return PaceObjectMetadataProvider.getInstance().getChildObjects(this);
    }

    /**
     * A list of PaceObjects which must not be serialized.
     */
    public List<Object> getIgnoredObjects() {
        // The set is taken from metadata for the runtime class, so each subclass gets its own
        // ignore-properties.
        Set<String> ignoredProperties = PaceObjectMetadataProvider.getInstance().getMetadata(getClass()).getAllIgnoreProperties();
        List<Object> ignoredObjects = new ArrayList<Object>(ignoredProperties.size());
        // A property that cannot be read is skipped, so one bad name does not abort the list; null
        // values and other types are also left out.
        for (String ignoredProperty : ignoredProperties) {
            try {
                Object property = PropertyUtils.getProperty(this, ignoredProperty);
                if (property instanceof AbstractPaceObject) {
                    ignoredObjects.add(property);
                } else if (property instanceof ObservableList) {
                    ignoredObjects.add(property);
                }
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ite) {
                // ignore
            }
        }
        return ignoredObjects;
    }

    public boolean isAllOrNothing() {
        return false;
    }

    /**
     * cloneBean needs an instantiable runtime class with a no-argument constructor; failures are
     * only printed, so callers must handle a null result.
     */
    static public <T extends AbstractPaceObject> T createClone(T objectToBeCloned) {
        try {
            return (T) BeanUtils.cloneBean(objectToBeCloned);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }
}
