package com.jalveria.mrw.pace.gui.errors;

import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationProperty;
import com.jalveria.mrw.pace.model.ObservableSpecProperty;
import com.jalveria.mrw.pace.model.SituationProperty;
import com.jalveria.mrw.pace.model.SpecProperty;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.PropertyDescriptor;

import java.util.List;

public class ErrorPropertySimplifier {

	private static ErrorPropertySimplifier INSTANCE = null;

	/**
	 * Classes to be excluded. Spec and situationproperties, but none of these might be there...
	 */
	private Class<?>[] excludeTypes = null;


	/**
	 * Adds four property types to the caller's list, so that list must be mutable and is changed
	 * by this call.
	 */
	public ErrorPropertySimplifier(List<Class<?>> additionalExcludeTypes) {
		//exclude spec and situation properties entirely:
		additionalExcludeTypes.add(ObservableSpecProperty.class);
		additionalExcludeTypes.add(ObservableSituationProperty.class);
		additionalExcludeTypes.add(SituationProperty.class);
		additionalExcludeTypes.add(SpecProperty.class);

		excludeTypes = additionalExcludeTypes.toArray(new Class[additionalExcludeTypes.size()]);
	}
	
	
	/**
	 * 
	 * @param pd The property descriptor to be simplified.
	 * @return The simplified propertydescriptor.
	 */
	public PropertyDescriptor simplifyDescriptor(PropertyDescriptor pd) {
		PropertyDescriptor[] newPd = pd.simplify(-1, AbstractPaceObject.class, excludeTypes);
		return newPd[1];
	}

	/**
	 * Fetched from the application context on first use; synchronized so that concurrent first
	 * calls fetch only once. The constructor is public, so other instances can still exist
	 * alongside this one.
	 */
	public synchronized static ErrorPropertySimplifier instance() {
		if (INSTANCE==null) {
			INSTANCE = (ErrorPropertySimplifier)ApplicationContextHelper.getBean("errorPropertySimplifier");
		}
		return INSTANCE;
	}
	
}
