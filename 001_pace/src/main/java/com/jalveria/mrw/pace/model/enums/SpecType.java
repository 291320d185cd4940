package com.jalveria.mrw.pace.model.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * type during vetting process
 * <ul>
 * <li>current state: current state of contract before vetting
 * <li>scenario 1 & 2: scenarios which takes fit property into account
 * </ul></p>
 *
 */
public enum SpecType {

	/**
	 * The ids start at 1 and are separate from ordinal(). getById maps an id back to its constant
	 * and returns null for a null or unknown id.
	 */
	CURRENT_STATE(1),
	SCENARIO_1(2),
	SCENARIO_2(3);

	private static Map<Integer, SpecType> itemsById = new HashMap<Integer, SpecType>();

	static {
		for (SpecType item : SpecType.values()) {
			itemsById.put(item.getId(), item);
		}
	}

	private int id;

	private SpecType(int id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public static SpecType getById(Integer id) {
		if (id == null) {
			return null;
		}
		return itemsById.get(id);
	}
	
	/**
	 * get all current possible scenarios (CURRENT_STATE was excluded) 
	 * @return scenarios
	 */
	public static SpecType[] getScenarioTypes() {
		// A new array is built on each call, so callers may change it freely.
		return new SpecType[] { SCENARIO_1, SCENARIO_2 };
	}

}
