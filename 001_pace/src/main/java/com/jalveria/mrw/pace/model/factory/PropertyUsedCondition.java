package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.util.condition.BeanCondition;

import org.apache.commons.lang.StringUtils;

/**
 * Checks if the given property is used in a formula within the factory instance
 */
public class PropertyUsedCondition<T extends AbstractPaceObject> implements BeanCondition {

	private final AbstractObjectFactory<T> factory;
	
	private final String property;
	
	private final String prefix;
	
	private final VariableMapFactory.VariableMap variableMap;

	/**
	 * This constructor does not interpret the prefix
	 * @param property the property to check if it is used by the factory
	 */
	public PropertyUsedCondition(AbstractObjectFactory<T> factory, String property) {
		this(factory, null, property, null);
	}
	
	/**
	 * This constructor does not interpret the prefix
	 * @param property the property to check if it is used by the factory
	 */
	public PropertyUsedCondition(AbstractObjectFactory<T> factory, String property, VariableMapFactory.VariableMap variableMap) {
		this(factory, null, property, variableMap);
	}
	
	public PropertyUsedCondition(AbstractObjectFactory<T> factory, String prefix, String property, VariableMapFactory.VariableMap variableMap) {
		this.factory = factory;
		this.prefix = prefix;
		this.property = property;
		this.variableMap = variableMap;
	}

	public PropertyUsedCondition<T> withPrefix(String prefix) {
		// A new prefix goes in front of the existing one, joined with a dot as the factory joins
		// prefix and property: prefix "b" followed by withPrefix("a") gives "a.b". A new instance
		// is returned and this one is unchanged.
		String newPrefix = StringUtils.isEmpty(this.prefix) ? prefix : prefix + "." + this.prefix; 
		return new PropertyUsedCondition<T>(factory, newPrefix, property, variableMap);
	}
	
	@Override
	public boolean isValid(Object bean) {
		// The factory condition is fetched again on every call and is not cached.
		return getCondition().isValid(bean);
	}

	public BeanCondition getCondition() {
		// A null prefix and an empty prefix both select the overload without a prefix.
		if (StringUtils.isEmpty(prefix)) {
			return factory.getPropertyUsedCondition(property, variableMap);
		}

		return factory.getPropertyUsedCondition(prefix, property, variableMap);
	}

	public AbstractObjectFactory<T> getFactory() {
		return factory;
	}

	public String getProperty() {
		return property;
	}

	public String getPrefix() {
		return prefix;
	}
}
