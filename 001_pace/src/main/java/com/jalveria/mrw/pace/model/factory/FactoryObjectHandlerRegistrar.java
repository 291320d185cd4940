package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.formula.FormulaFactory;
import com.jalveria.mrw.pace.model.AbstractPaceObject;

/**
 * inside registration and unregistration of bean should be handled. Especially a global validator must be attached to
 * AbstractPaceObjects.<br>
 * after registration property formula factory of bean must be touched, so listeners/validators are set correctly for
 * bean <br>
 * the formula factory must be set by factory which uses the registrar
 * 
 * @param <T> type the registrar can handle
 */
public interface FactoryObjectHandlerRegistrar<T extends AbstractPaceObject> {

	/**
	 * bean registration must handle registration of validators
	 * 
	 * @param obj object to register
	 */
	void register(T obj);

	/**
	 * bean unregistration must handle unregistration of validators
	 * 
	 * @param obj object to unregister
	 */
	void unregister(AbstractPaceObject obj);

	/**
	 * @param formulaFactory formula factory to set
	 */
	void setFormulaFactory(FormulaFactory formulaFactory);
}
