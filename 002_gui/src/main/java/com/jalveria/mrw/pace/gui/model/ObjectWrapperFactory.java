/*
 * Keeps one shared registry of wrappers in three levels, keyed by source object, then variable map
 * unique id, then wrapper class. getObjectWrapper walks these levels, creating any missing map and
 * finally the wrapper itself by reflection, so repeated calls with the same three keys return the
 * same instance. removeObjectWrapper deletes one entry and prunes each level it leaves empty, so
 * isEmpty turns true once every wrapper handed out has been removed again.
 */
package com.jalveria.mrw.pace.gui.model;

import com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Caches object wrappers per source object, variable map id and wrapper class, so that
 * each combination has only one wrapper.
 */
public class ObjectWrapperFactory {

    private static final ObjectWrapperFactory INSTANCE = new ObjectWrapperFactory();
    
    /**
     * Source objects are keyed by their equals and hashCode, so equal sources share wrappers; the
     * middle level is a TreeMap ordered by map id.
     */
    private Map<Object, Map<Long, Map<Class<?>, ObjectWrapper<?>>>> cache = new HashMap();
    
    private ObjectWrapperFactory() {
    }
    
    @SuppressWarnings("unchecked")
    public <T, W extends ObjectWrapper<? super T>> W getObjectWrapper(final T sourceObject, final VariableMap variableMap, final Class<W> wrapperClass) {
        if(!cache.containsKey(sourceObject)) {
            cache.put(sourceObject, new TreeMap());
        }
        Map<Class<?>, ObjectWrapper<?>> perWrapperClass = cache.get(sourceObject).get(variableMap.getUniqueId());
        if(perWrapperClass == null) {
            perWrapperClass = new HashMap<Class<?>, ObjectWrapper<?>>();
            cache.get(sourceObject).put(variableMap.getUniqueId(), perWrapperClass);
        }
        // The unchecked cast holds because the entry was stored under wrapperClass itself.
        W wrapper = (W) perWrapperClass.get(wrapperClass); 
        if(wrapper == null) {
            wrapper = createObjectWrapper(sourceObject, wrapperClass);
            perWrapperClass.put(wrapperClass, wrapper);
        }
        return wrapper;
    }
    
    private <T, W extends ObjectWrapper<? super T>> W createObjectWrapper(final T sourceObject, final Class<W> wrapperClass) {
        // Every reflection failure, including an exception thrown by the constructor, is rethrown
        // as an unchecked RuntimeException.
        try {
            // Needs a public constructor whose single parameter type is exactly the source's
            // runtime class; one declared with a supertype such as Object is not matched, and the
            // NoSuchMethodException is wrapped.
            final Constructor<W> constructor = wrapperClass.getConstructor(sourceObject.getClass());
            return constructor.newInstance(sourceObject);
        } catch (SecurityException e) {
            throw new RuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds the entry through the wrapped object and the wrapper's runtime class; if the source or
     * the map id has no entry, nothing changes.
     */
    public void removeObjectWrapper(final VariableMap variableMap, final ObjectWrapper<?> wrapper) {
        final Object sourceObject = wrapper.getWrappedObject();
        final Map<Class<?>, ObjectWrapper<?>> perWrapperClass = cache.containsKey(sourceObject) ? cache.get(sourceObject).get(variableMap.getUniqueId()) : null;
        if(perWrapperClass != null) {
            perWrapperClass.remove(wrapper.getClass());
            // Example: removing the last wrapper for a source under id 5 empties its class map,
            // drops id 5, and drops the source as well when no other id remains.
            if(perWrapperClass.isEmpty()) {
                cache.get(sourceObject).remove(variableMap.getUniqueId());
                if(cache.get(sourceObject).isEmpty()) {
                    cache.remove(sourceObject);
                }
            }
        }
    }

    /**
     * Returns whether no wrappers are cached.
     */
    public boolean isEmpty() {
        return cache.isEmpty();
    }

    static public ObjectWrapperFactory getInstance() {
        return INSTANCE;
    }
    
}
