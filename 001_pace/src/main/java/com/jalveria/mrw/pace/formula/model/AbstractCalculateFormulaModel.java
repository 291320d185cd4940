/*
 * Folds the results of the child formulas, left to right, into one value of type T. A null result
 * or one not of the identity class is rejected. The first result seeds the total, and the
 * subclass's two-argument calculate merges in each later one.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.lang.reflect.ParameterizedType;

/**
 * implementation of {@link FormulaModel} which is a "node". it has children and calculates it's own value by combining the children
 * 
 *
 * @param <T> type of the values that are combined
 */
public abstract class AbstractCalculateFormulaModel<T> extends AbstractFormulaModelTreeNode {

	protected abstract T calculate(T value, T value2, SuperValueModel valueModel,int index)throws FormulaException;


	/**
	 * With children giving 2, 3 and 4 and an adding subclass, the total starts at 2. calculate(2,
	 * 3, model, 1) then gives 5, and calculate(5, 4, model, 2) gives 9. With no children, null is
	 * returned.
	 */
	public Object calculate(SuperValueModel valueModel) throws FormulaException {
		T calculatedValue = null;
		int index=0;
		for (FormulaModel formula : getChildren()) {

			Object calculatedObj = formula.calculate(valueModel);

			if (calculatedObj == null) {
				throw new FormulaException(new NullValueFormulaError(this,valueModel,formula));
			}
			if (!getIdentityClass().isAssignableFrom(calculatedObj.getClass())) {
				throw new FormulaException(new TypeCastFormulaError(this,calculatedObj,getIdentityClass()));
			}
			
			if (calculatedValue == null) {
				calculatedValue= (T) calculatedObj;
			}else{
				calculatedValue = calculate(calculatedValue, (T) calculatedObj,valueModel,index);
			}
			index++;
		}
		
		return calculatedValue;
	}


	/**
	 * Walks up from the runtime class to the first class whose superclass is parameterized, and
	 * returns that superclass's first type argument. For example, a class extending
	 * AbstractCalculateFormulaModel<BigDecimal> yields BigDecimal.
	 */
	public Class<T> getIdentityClass() {
		Class clazz=getClass();
		
		while(!(clazz.getGenericSuperclass() instanceof ParameterizedType)){		
			clazz=clazz.getSuperclass();
		}
		
		if (clazz.getGenericSuperclass() instanceof ParameterizedType){
			return (Class) ((ParameterizedType)clazz.getGenericSuperclass()).getActualTypeArguments()[0];
		}else{
			return null;
		}		
	}

}
