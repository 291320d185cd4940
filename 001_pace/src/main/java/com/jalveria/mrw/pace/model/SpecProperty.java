/*
 * Observable holder that pairs a spec type, fixed at construction, with a value any caller can
 * replace; with the no-argument constructor, the type stays null.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.mrw.pace.formula.NonApplicableForParentLink;
import com.jalveria.mrw.pace.model.enums.SpecType;

@Observable
public class SpecProperty<T> extends AbstractPaceObject implements NonApplicableForParentLink {
	private SpecType specType;
	private T value;

	
	public SpecProperty() {
	}

	public SpecProperty(SpecType specType) {
		this.specType = specType;
	}

	public SpecType getSpecType() {
		return specType;
	}
	
	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}


}
