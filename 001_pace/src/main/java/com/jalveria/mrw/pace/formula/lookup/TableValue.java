package com.jalveria.mrw.pace.formula.lookup;

import java.util.List;

/**
 * One row of a lookup table: a value group per table param, in param order, and the row's value
 * (a constant, a PropertyFunction or null).
 */
public class TableValue {

	private List<ParamValueGroup> paramValueGroups;
	private Object value;

	public TableValue(List<ParamValueGroup> paramValueGroups, Object value) {
		this.paramValueGroups = paramValueGroups;
		this.value = value;
	}

	public List<ParamValueGroup> getParamValueGroups() {
		return paramValueGroups;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public String toString() {
		return paramValueGroups + "|" + value;
	}
}
