package com.jalveria.mrw.pace.gui.util;

import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.PropertyDescriptor;

/**
 * Abstract class able to provide specific to the application dependant arguments for messages messages containing
 * {@link Object} property information.
 * 
 */
public abstract class AbstractObjectPropertyMessageArgumentsProvider {

    /**
     * The single instance reference.
     */
    private static AbstractObjectPropertyMessageArgumentsProvider INSTANCE = null;

    /**
     * Gets message arguments for the specified object's property.
     * 
     * @param propertyDescriptor
     *            the property descriptor of the property to get arguments for
     * @return message arguments
     */
    public abstract Object[] getMessageArguments(PropertyDescriptor propertyDescriptor);

    /**
     * Gets the single instance of this aspect that may be accessed by other singleton aspects.
     * 
     * @return the single instance of this aspect that may be accessed by other singleton aspects
     */
    public static final synchronized AbstractObjectPropertyMessageArgumentsProvider getInstance() {
        // Looked up lazily on first call and cached afterwards. The method is synchronized, so
        // concurrent first calls cannot both fetch the bean. A bean of another type fails here
        // with ClassCastException.
        if (INSTANCE == null) {
            INSTANCE = (AbstractObjectPropertyMessageArgumentsProvider) ApplicationContextHelper
                    .getBean("objectPropertyMessageArgumentsProvider");
        }

        return INSTANCE;
    }

}
