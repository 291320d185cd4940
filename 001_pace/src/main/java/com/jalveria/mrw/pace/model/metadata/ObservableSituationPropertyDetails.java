package com.jalveria.mrw.pace.model.metadata;

import com.jalveria.mrw.pace.model.ObservableSituationProperty;

import org.springframework.core.ResolvableType;

/**
 * Details of an ObservableSituationProperty; the value type is the T of
 * ObservableSituationProperty&lt;T&gt;.
 */
public class ObservableSituationPropertyDetails extends TypeDetails {

	ObservableSituationPropertyDetails(ResolvableType resolvableType) {
		super(resolvableType);
	}

	public TypeDetails getValueType() {
		return PaceObjectMetadataProvider.createTypeDetails(getResolvableType().as(ObservableSituationProperty.class).getGeneric(0));
	}
}
