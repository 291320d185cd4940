package com.jalveria.mrw.pace.model.metadata;

import com.jalveria.mrw.pace.model.ObservableSpecProperty;

import org.springframework.core.ResolvableType;

/**
 * Details of an ObservableSpecProperty; the value type is the T of ObservableSpecProperty&lt;T&gt;.
 */
public class ObservableSpecPropertyDetails extends TypeDetails {

	ObservableSpecPropertyDetails(ResolvableType resolvableType) {
		super(resolvableType);
	}

	public TypeDetails getValueType() {
		return PaceObjectMetadataProvider.createTypeDetails(getResolvableType().as(ObservableSpecProperty.class).getGeneric(0));
	}
}
