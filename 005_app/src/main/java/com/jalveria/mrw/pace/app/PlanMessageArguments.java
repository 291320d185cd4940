package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.util.AbstractObjectPropertyMessageArgumentsProvider;
import com.jalveria.util.PropertyDescriptor;

/**
 * Bean "objectPropertyMessageArgumentsProvider": a property's message gets the property's value as {0}.
 */
public class PlanMessageArguments extends AbstractObjectPropertyMessageArgumentsProvider {

	@Override
	public Object[] getMessageArguments(PropertyDescriptor propertyDescriptor) {
		return new Object[] { propertyDescriptor.getPropertyValue() };
	}
}
