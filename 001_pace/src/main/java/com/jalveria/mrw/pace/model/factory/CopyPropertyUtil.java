/*
 * Copies named properties from one pace object to another through bean property paths, inside the
 * formula factory's blocker. The copy runs between the blocker's block and unblock runnables. When
 * erasers are enabled, the destination's not-allowed value erasers are taken off before copying
 * and put back afterwards. The overload without the flag enables them.
 */
package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.metadata.PaceObjectMetadata;
import com.jalveria.mrw.pace.model.metadata.PaceObjectMetadataProvider;
import com.jalveria.mrw.pace.model.metadata.PropertyDetails;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * enables to copy properties between beans inclusive nested values<br>
 * the destination property will be replaced with the objects instance of source property<br>
 * the nested beans also must implement AbstractPaceObject!
 *
 */
public class CopyPropertyUtil {

	/**
	 * The constructor is private, so the class offers only its static methods.
	 */
	private CopyPropertyUtil() {
		
	}
	
	public static <T extends AbstractPaceObject> void copyPropertiesInclude(T source, T destination, String... copyProperties) {
		copyPropertiesInclude(source, destination, true, copyProperties);
	}
		
	public static <T extends AbstractPaceObject> void copyPropertiesInclude(T source, T destination, boolean enableValueErasers, String... copyProperties) {
		PaceObjectMetadata metadata = PaceObjectMetadataProvider.getInstance().getMetadata(source.getClass());
		try {
			FactoryUtil.getFormulaFactory().getBlocker().getBlocker().run();
			if (enableValueErasers) {
				FactoryUtil.getFactory(destination.getClass()).removeNotAllowedValueErasers(destination);
			}
			// Each name is checked against the source class's metadata, so an unknown name throws
			// IllegalArgumentException and leaves the properties before it already copied.
			for (String propertyName : copyProperties) {
				PropertyDetails property = metadata.getPropertyDetails(propertyName);
				if (property == null) {
					throw new IllegalArgumentException(
							"Property " + propertyName + " not found in " + source.getClass());
				}
				copyProperty(property.getName(), source, destination);
			}
		} finally {
			// The finally block re-adds the erasers and unblocks even when a copy fails, undoing
			// the setup done in the try.
			if (enableValueErasers) {
				FactoryUtil.getFactory((Class<T>) destination.getClass()).addNotAllowedValueErasers(destination);	
			}
			FactoryUtil.getFormulaFactory().getBlocker().getUnBlocker().run();
		}
	}
	
	/**
	 * Names may be nested paths resolved by PropertyUtils; any reflection failure is rethrown
	 * wrapped in a RuntimeException.
	 */
	private static <T extends AbstractPaceObject> void copyProperty(String propertyName, T source, T destination) {
		try {
			Object propertyValue = PropertyUtils.getNestedProperty(source, propertyName);
			PropertyUtils.setNestedProperty(destination, propertyName, propertyValue);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}
	
}
