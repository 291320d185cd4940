/*
 * Contract for objects whose situation state can be read and replaced.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.mrw.pace.model.enums.SituationState;

public interface SituationStatable {
	SituationState getState();
	void setState(SituationState state);
}
