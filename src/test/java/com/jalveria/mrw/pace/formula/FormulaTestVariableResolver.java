package com.jalveria.mrw.pace.formula;

import com.jalveria.mrw.pace.formula.util.DefaultVariableResolverImpl;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * The application-specific resolver property(x,true) needs: a name is valid when the bean can read it.
 */
public class FormulaTestVariableResolver extends DefaultVariableResolverImpl {
	@Override
	public boolean isValidPropertyName(String name, Object entity) {
		return PropertyUtils.isReadable(entity, name);
	}
}
