package com.jalveria.mrw.pace.model.metadata;

import org.springframework.core.ResolvableType;

/**
 * The type of a property. Generic arguments are kept, so the details of nested properties and of
 * situation and spec values can be resolved from it.
 */
public class TypeDetails {

	private final ResolvableType resolvableType;

	public TypeDetails(Class<?> type) {
		this(ResolvableType.forClass(type));
	}

	TypeDetails(ResolvableType resolvableType) {
		this.resolvableType = resolvableType;
	}

	/**
	 * @return the raw class of this type; an unresolvable type variable gives its bound
	 */
	public Class<?> getType() {
		return resolvableType.toClass();
	}

	ResolvableType getResolvableType() {
		return resolvableType;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + resolvableType + "]";
	}
}
