/*
 * Filter comparing a property with a fixed value. The property is read from the paste target by a
 * nested bean path, from the dragged flavor's parameters, or from both, and the filter passes on a
 * match or, when equals is false, on a mismatch.
 */
package com.jalveria.mrw.pace.gui.transfer;

import java.awt.datatransfer.DataFlavor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;

public class PaceTransferFilterValueEquals implements TransferFilter {
	private final String propertyName;
	private final Object value;
	private final boolean equals;
	private final boolean targetCondition;
	private final boolean pasteObjectCondition;

	public PaceTransferFilterValueEquals(String propertyName, Object value, boolean equals, boolean targetCondition, boolean pasteObjectCondition) {
		this.propertyName = propertyName;
		this.value = value;
		this.equals = equals;
		this.targetCondition = targetCondition;
		this.pasteObjectCondition = pasteObjectCondition;
	}

	public PaceTransferFilterValueEquals(String propertyName, Object value) {
		// Tests the target only and passes on a match.
		this(propertyName, value, true, true, false);
	}
	
	/**
	 * Exactly one side is tested: the target when targetCondition is true, the flavor otherwise.
	 */
	public PaceTransferFilterValueEquals(String propertyName, Object value, boolean equals, boolean targetCondition) {
		this(propertyName, value, equals, targetCondition, !targetCondition);
	}

	@Override
	public boolean isOk(Object target, DataFlavor pasteObject) {
		boolean isEquals = isEquals(target, pasteObject);
		
		if (equals) {
			return isEquals;
		}
		
		return !isEquals;
	}

	private boolean isEquals(Object target, DataFlavor pasteObject) {
		try {
			// With both sides tested and value null, the target's string form must equal the
			// flavor parameter. With a value, both must equal it: for value "A", target "A" with
			// flavor "A" gives true, while flavor "B" gives false.
			if (targetCondition && pasteObjectCondition) {
				Object targetValue = PropertyUtils.getNestedProperty(target, propertyName);
				Object pasteObjectValue = pasteObject.getParameter(propertyName);
				
				if (value == null) {
					return targetValue != null && targetValue.toString().equals(pasteObjectValue);
				}
				
				if (targetValue == null || pasteObjectValue == null) {
					return false;
				}
				
				if (targetValue.toString().equals(value) &&
						pasteObjectValue.equals(value)) {
					return true;
				}
				return false;
			}
			
			// With one side tested, its value is compared by equals. If neither flag is set,
			// currentValue stays null, so the result is true only when value is null.
			Object currentValue = null;
			if (targetCondition) {
				currentValue = PropertyUtils.getNestedProperty(target, propertyName);
			}
			if (pasteObjectCondition) {
				currentValue = pasteObject.getParameter(propertyName);
			}
			if (currentValue == null) {
				if (value == null) {
					return true;
				}
				return false;
			}
			return currentValue.equals(value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (NestedNullException e) {
			return false;
		}
	}
}
