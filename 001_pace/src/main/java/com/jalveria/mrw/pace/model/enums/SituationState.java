/*
 * Four situation states, each with a numeric id, found by id through a map filled once in the
 * static initializer; isSituationUsed tells in which situation type a state takes part.
 */
package com.jalveria.mrw.pace.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum SituationState {

	UNCHANGED(1), CHANGED(2), ADDED(3), REMOVED(4);

	private static Map<Integer, SituationState> itemsById = new HashMap<Integer, SituationState>();

	static {
		for (SituationState item : SituationState.values()) {
			itemsById.put(item.getId(), item);
		}
	}

	private int id;

	private SituationState(int id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * A null id returns null, and so does any id other than 1 to 4.
	 */
	public static SituationState getById(Integer id) {
		if (id == null) {
			return null;
		}
		return itemsById.get(id);
	}

	/**
	 * UNCHANGED and CHANGED count in both types, ADDED only in SECOND and REMOVED only in INITIAL,
	 * so REMOVED with SECOND gives false.
	 */
	public static boolean isSituationUsed(SituationState state,
			SituationType situationType) {
		switch (state) {
		case UNCHANGED:
		case CHANGED:
			return true;
		case ADDED:
			if (SituationType.SECOND.equals(situationType)) {
				return true;
			} else {
				return false;
			}
		case REMOVED:
			if (SituationType.INITIAL.equals(situationType)) {
				return true;
			} else {
				return false;
			}
		default:
			throw new IllegalArgumentException(state + " not supported");
		}
	}

}
