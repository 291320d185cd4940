package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.formula.ValidatorFactory;
import com.jalveria.mrw.pace.formula.ValueApplicatorFactory;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.util.NestedPropertyFactory;
import com.jalveria.util.ApplicationContextHelper;
import com.jalveria.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Static registry of factory beans looked up by name. Every accessor is synchronized on the class,
 * so the maps and the lazy fields are only read or written under one lock.
 */
public final class FactoryUtil {

	private static final Map<Class<?>, AbstractObjectFactory<?>> factories = new HashMap<>();
	
	private static final Map<Class<?>, Object> factoriesByType = new HashMap<>();
	
	private static NestedPropertyFactory nestedPropertyFactory;
	
	private static FormulaFactory formulaFactory;
	
	private static ValidatorFactory validatorFactory;
	
	private static ValueApplicatorFactory valueApplicatorFactory;
	
	private static FormulaFactory validationFormulaFactory;
	
	private FactoryUtil() {}
	
	/**
	 * Retrieve the factory for the given class. The result (also a missing factory) is cached.
	 * @param type the class for which to retrieve the factory
	 * @return the factory for the wanted class, or null if no such factory bean exists
	 */
	public static final synchronized <T extends AbstractPaceObject> AbstractObjectFactory<T> getFactory(Class<T> type) {
		// containsKey rather than a null check on get, so a cached null (no factory) returns at
		// once without another bean lookup.
		if (factories.containsKey(type)) {
			return (AbstractObjectFactory<T>) factories.get(type);
		}
		
		String factoryName = getFactoryName(type);
		
		try {
			Object factoryBean = ApplicationContextHelper.getBean(factoryName);
			// A bean that exists under the name but is not an AbstractObjectFactory falls through
			// and is cached as null, like a missing bean.
			if (factoryBean instanceof AbstractObjectFactory) {
				@SuppressWarnings("unchecked")
				AbstractObjectFactory<T> factory = (AbstractObjectFactory<T>) factoryBean;
				factories.put(type, factory);
				return factory;
			}
		} catch (NoSuchBeanDefinitionException e) {
			if (Log.isDebugEnabled(FactoryUtil.class)) {
				Log.debug(FactoryUtil.class, "Bean factory " + factoryName + " not found");
			}
		}
		
		// A miss is cached too. Only clear() makes a later call look the bean up again.
		factories.put(type, null);
		return null;
	}
	
	/**
	 * Find the factory of the given class or of its nearest superclass for which a factory exists.
	 * @param type the class for which to find the factory
	 * @return the factory for the nearest class, or null if none is found below AbstractPaceObject
	 */
	public static final synchronized <T extends AbstractPaceObject> AbstractObjectFactory<? super T> findFactoryForSuperClasses(Class<T> type) {
		AbstractObjectFactory<?> factory = null;
		Class<?> findClass = type;
		
		// Walks up the hierarchy but never looks up AbstractPaceObject itself, so passing
		// AbstractPaceObject.class returns null. Each step goes through getFactory, so misses on
		// the way are cached as well.
		while (findClass != AbstractPaceObject.class && factory == null) {
			factory = getFactory((Class<? extends AbstractPaceObject>) findClass);
			findClass = findClass.getSuperclass();
		}

		return (AbstractObjectFactory<? super T>) factory;
	}
	
	/**
	 * Get the factory name for the given class. This is always the simple name of the class where "Abstract" is removed
	 * and the first letter is put in lowercase. Then, "Factory" is appended to get the name
	 * @param requiredType the class to find the factory name for
	 * @return the name of the factory that manages the given class
	 */
	public static String getFactoryName(Class<?> requiredType) {
		// 8 is the length of "Abstract". AbstractWall gives "wallFactory" and Roof gives
		// "roofFactory". A class named exactly "Abstract" gives "Factory".
		String typeName = (requiredType.getSimpleName().startsWith("Abstract"))? 
				requiredType.getSimpleName().substring(8) : 
					requiredType.getSimpleName();
		return StringUtils.uncapitalize(typeName) + "Factory";
	}
	
	/**
	 * Factory that creates nested properties
	 * @return the nested property factory
	 */
	public static final synchronized NestedPropertyFactory getNestedPropertyFactory() {
		// Looked up once and kept until clear(). A missing bean is not cached here, so it is
		// looked up again on the next call.
		if (nestedPropertyFactory == null) {
			nestedPropertyFactory = (NestedPropertyFactory) ApplicationContextHelper.getBean("nestedPropertyFactory");
		}
		
		return nestedPropertyFactory;
	}
	
	/**
	 * Factory that creates formulas
	 * @return the value formula factory
	 */
	public static final synchronized FormulaFactory getFormulaFactory() {
		if (formulaFactory == null) {
			formulaFactory = (FormulaFactory) ApplicationContextHelper.getBean("formulaFactory");
		}
		
		return formulaFactory;
	}
	
	/**
	 * Factory that creates validators
	 * @return the validator factory
	 */
	public static final synchronized ValidatorFactory getValidatorFactory() {
		if (validatorFactory == null) {
			validatorFactory = (ValidatorFactory) ApplicationContextHelper.getBean("validatorFactory");
		}
		
		return validatorFactory;
	}
	
	/**
	 * Factory that creates value applicators
	 * @return the value applicator factory
	 */
	public static final synchronized ValueApplicatorFactory getValueApplicatorFactory() {
		if (valueApplicatorFactory == null) {
			valueApplicatorFactory = (ValueApplicatorFactory) ApplicationContextHelper.getBean("valueApplicatorFactory");
		}
		
		return valueApplicatorFactory;
	}
	
	/**
	 * The formula factory for validation formulas
	 * @return the validation formula factory
	 */
	public static final synchronized FormulaFactory getValidationFormulaFactory() {
		if (validationFormulaFactory == null) {
			validationFormulaFactory = (FormulaFactory) ApplicationContextHelper.getBean("validationFormulaFactory");
		}
		
		return validationFormulaFactory;
	}
	
	/**
	 * Retrieve the bean of the given type, named after the simple name of the type with the first letter
	 * in lowercase. The result (also a missing bean) is cached.
	 * @param type the type of the wanted factory
	 * @return the factory of the wanted type, or null if no such bean exists
	 */
	public static final synchronized <T> T getFactoryByType(Class<T> type) {
		// A miss is cached as null, as in getFactory. The name is the uncapitalized simple name,
		// for example FormulaFactory gives "formulaFactory".
		if (factoriesByType.containsKey(type)) {
			return (T) factoriesByType.get(type);
		}
		
		String factoryName = StringUtils.uncapitalize(type.getSimpleName());
		
		try {
			// The cast is unchecked after erasure, so a bean of another type is cached as is and
			// only fails where the caller uses it as T.
			T factory = (T) ApplicationContextHelper.getBean(factoryName);
			factoriesByType.put(type, factory);
			return factory;
		} catch (NoSuchBeanDefinitionException e) {
			if (Log.isDebugEnabled(FactoryUtil.class)) {
				Log.debug(FactoryUtil.class, "BaseObjectFactory " + factoryName + " not found");
			}
		}
		
		factoriesByType.put(type, null);
		return null;
	}
	
	/**
	 * Clear the entire cache
	 */
	public static final synchronized void clear() {
		// Resets every cached bean and map, together with the VariableMapUtils cache, so the next
		// getter call reads from the application context again.
		nestedPropertyFactory = null;
		formulaFactory = null;
		validatorFactory = null;
		valueApplicatorFactory = null;
		validationFormulaFactory = null;
		factories.clear();
		factoriesByType.clear();
		VariableMapUtils.clear();
	}
}
