/*
 * Two situation types with numeric ids, found by id through a static map, each naming the spec
 * types it supports: INITIAL only CURRENT_STATE, SECOND every SpecType.
 */
package com.jalveria.mrw.pace.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum SituationType {

	INITIAL(1, new SpecType[]{ SpecType.CURRENT_STATE }),
	SECOND(2, SpecType.values());

	private static Map<Integer, SituationType> itemsById = new HashMap<Integer, SituationType>();

	static {
		for (SituationType item : SituationType.values()) {
			itemsById.put(item.getId(), item);
		}
	}

	private int id;
	
	private SpecType[] supportedSpecTypes;

	private SituationType(int id, SpecType[] supportedTypes) {
		this.id = id;
		this.supportedSpecTypes = supportedTypes;
	}

	public Integer getId() {
		return id;
	}

	public static SituationType getById(Integer id) {
		if (id == null) {
			return null;
		}
		return itemsById.get(id);
	}

	/**
	 * Returns a clone so callers cannot alter the array shared by the enum constant.
	 */
	public SpecType[] getSupportedSpecTypes() {
		return supportedSpecTypes.clone();
	}
	
}
