/*
 * Observable holder that pairs a situation type, fixed at construction, with a value any caller
 * can replace; with the no-argument constructor, the type stays null.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.formula.NonApplicableForParentLink;
import com.jalveria.mrw.pace.model.enums.SituationType;

@Observable
public class SituationProperty<T> extends AbstractPaceObject implements NonApplicableForParentLink {
	private SituationType situationType;
	private T value;

	public SituationProperty() {
	}

	public SituationProperty(SituationType situationType) {
		this.situationType = situationType;
	}

	public SituationType getSituationType() {
		return situationType;
	}
	
	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

}
