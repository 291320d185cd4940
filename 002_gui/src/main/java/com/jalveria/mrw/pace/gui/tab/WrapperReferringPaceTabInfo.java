package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.model.ObjectWrapper;
import com.jalveria.mrw.pace.gui.model.ObjectWrapperFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.util.PropertyDescriptor;

/**
 * 
 * This object is used as a wrapper for an other tabinfo: it refers to the wrapped tab info through an object wrapper
 * of the source object, prefixing the property with wrappedObject.
 * 
 * @param <SOBJ>
 * @param <TOBJ>
 * @param <T>
 */
public class WrapperReferringPaceTabInfo<SOBJ, TOBJ extends ObjectWrapper<? super SOBJ>, T extends ApplicationTab<? super TOBJ>> extends
		ReferringTabInfo<SOBJ, TOBJ, T> {

	private Class<TOBJ> targetClass;

	public WrapperReferringPaceTabInfo(TabInfo<T> referringPaceTab, Class<SOBJ> sourceClass, Class<TOBJ> targetClass) {
		super(referringPaceTab, sourceClass);
		this.targetClass = targetClass;
	}

	@Override
	protected String getReferringProperty(PropertyDescriptor propertyDescriptor, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile) {
		// This prefix lines up with the optional wrappedObject group in the TabInfo patterns. For
		// example, "name" becomes "wrappedObject.name".
		return "wrappedObject."+propertyDescriptor.getPropertyName();
	}

	@Override
	protected TOBJ getReferringObject(PropertyDescriptor propertyDescriptor, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile) {
		// The source object is wrapped as targetClass using the variable map passed in, so the
		// referred tab opens on the wrapper rather than on the source object.
		return ObjectWrapperFactory.getInstance().getObjectWrapper(propertyDescriptor.getObject(), variableMap, targetClass);
	}
}
