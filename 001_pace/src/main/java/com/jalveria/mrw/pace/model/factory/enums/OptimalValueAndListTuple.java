package com.jalveria.mrw.pace.model.factory.enums;

import com.jalveria.util.Tuple;

import java.util.List;

/**
 * The values offered for an enum property together with the value to prefer among them.
 */
public class OptimalValueAndListTuple<E extends Enum<E>> extends Tuple<E, List<E>> {

	public OptimalValueAndListTuple(E optimalValue, List<E> list) {
		super(optimalValue, list);
	}

	public E getOptimalValue() {
		return getKey();
	}

	public List<E> getList() {
		return getValue();
	}
}
