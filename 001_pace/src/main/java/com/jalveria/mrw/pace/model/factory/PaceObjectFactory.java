package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.FileType;
import com.jalveria.util.condition.BeanCondition;

/**
 * Abstract interface of a factory that deals with the business logic of the hierarchical domain model
 * of this application
 */
public interface PaceObjectFactory<T extends AbstractPaceObject> {

	/**
	 * Create a new instance of the object
	 * @param type the file type of the object to create
	 * @return the created object
	 */
	T createObject(FileType type);
	
	/**
	 * Remove an object
	 * @param object the object to remove
	 */
	void removeObject(T object);
	
	/**
	 * Creates a condition that shows if the given property is used by this factory in any formulas
	 * If the property is never used in any given formula, it is safe to assume that no other calculation depends on a change of the property parameter
	 * @param property the property to check if it is used by any formula
	 * @return a condition that can be used to call if the property is used in a formula
	 */
	BeanCondition getPropertyUsedCondition(String property);

	/**
	 * Creates a condition that shows if the given property is used by this factory in any formulas
	 * If the property is never used in any given formula, it is safe to assume that no other calculation depends on a change of the property parameter
	 * @param property the property to check if it is used by any formula
	 * @return a condition that can be used to call if the property is used in a formula
	 */
	BeanCondition getPropertyUsedCondition(String property, VariableMapFactory.VariableMap variableMap);
	
	/**
	 * Creates a condition that shows if the given property is used by this factory in any formulas
	 * If the property is never used in any given formula, it is safe to assume that no other calculation depends on a change of the property parameter
	 * @param prefix the prefix that is possibly already added to the property
	 * @param property a property to check if it is used by any formula (is first prepended with the prefix)
	 * @return a condition that can be used to call if the property is used in a formula
	 */
	BeanCondition getPropertyUsedCondition(String prefix, String property, VariableMapFactory.VariableMap variableMap);
	
	/**
	 * Formulafactory for value formulas
	 * @return the value formula factory
	 */
	FormulaFactory getFormulaFactory();
	
	/**
	 * Formulafactory for validation formulas
	 * @return the validation formula factory
	 */
	FormulaFactory getValidationFormulaFactory();
}
