package com.jalveria.mrw.pace.formula;

import java.util.Comparator;

/**
 * An object formulas are calculated for. Value models are cached per source object, keyed by its
 * unique id, so the id must be unique per live object.
 */
public interface CalculationSourceObject {

	/**
	 * Orders source objects by their unique id; objects with the same id compare equal.
	 */
	Comparator<CalculationSourceObject> NATURAL_COMPARATOR = new Comparator<CalculationSourceObject>() {
		@Override
		public int compare(CalculationSourceObject o1, CalculationSourceObject o2) {
			return Long.compare(o1.getUniqueId(), o2.getUniqueId());
		}
	};

	long getUniqueId();
}
