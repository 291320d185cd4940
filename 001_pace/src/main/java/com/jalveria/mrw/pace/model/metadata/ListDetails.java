package com.jalveria.mrw.pace.model.metadata;

import org.springframework.core.ResolvableType;

/**
 * Details of a List-typed property.
 */
public class ListDetails extends TypeDetails {

	ListDetails(ResolvableType resolvableType) {
		super(resolvableType);
	}

	/**
	 * @return the details of the list elements
	 */
	public TypeDetails getElementType() {
		return PaceObjectMetadataProvider.createTypeDetails(getResolvableType().asCollection().getGeneric(0));
	}
}
