/*
 * Base for errors whose last argument holds the affected property names. getErrorProperties
 * returns a Set there as it is, wraps a String in a singleton set, and gives null for anything
 * else.
 */
package com.jalveria.mrw.pace.formula.error;

import java.util.Collections;
import java.util.Set;

public abstract class PropertyFormulaError extends FormulaError {
    public PropertyFormulaError(ErrorCode code, Object[] arguments) {
        super(code, false, arguments);
        assert arguments.length>0;
    }
    public PropertyFormulaError(ErrorCode code, boolean programmingError, Object[] arguments) {
    	super(code,programmingError,arguments);
        assert arguments.length>0;
    }
    @SuppressWarnings("unchecked")
	public Set<String> getErrorProperties() {
    	Object[] arguments = getArguments();
		Object object = arguments[arguments.length-1];
		if (object instanceof Set) return (Set<String>) object;
		if (object instanceof String) return Collections.singleton((String) object);
		return null;
    }
}
