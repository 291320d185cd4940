/*
 * Builds and recognises nested property paths that select a situation or spec entry, appending
 * segments such as .situation(NAME).value or .spec(NAME).specType to a base property and interning
 * the result. The join overloads differ only in which segments they add and whether the last one
 * ends in a type suffix, while the is checks and getSpecType test only the end of a path.
 */
package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;

public class PropertyNameUtil {

	private static final String SITUATION_PREFIX	= ".situation(";
	private static final String SPEC_PREFIX 		= ".spec(";
	private static final String VALUE_SUFFIX 		= ").value";
	private static final String SITUATION_TYPE_SUFFIX = ").situationType";
	private static final String SPEC_TYPE_SUFFIX 	= ").specType";
	
	private PropertyNameUtil() {}
	
	public static final String join(String property, SituationType situationType, SpecType specType, boolean specTypeSuffix) {
		// returns a normalized name (interning the string pointers reduces mem usage)
		StringBuilder builder = new StringBuilder(property);
		
		// The situation segment always ends in .value here and the flag only changes the spec
		// segment: base p, situation S and spec CURRENT_STATE give
		// p.situation(S).value.spec(CURRENT_STATE).value, or
		// p.situation(S).value.spec(CURRENT_STATE).specType with the flag set.
		add(builder, situationType, VALUE_SUFFIX);
		
		if (specTypeSuffix) {
			add(builder, specType, SPEC_TYPE_SUFFIX);
		} else {
			add(builder, specType, VALUE_SUFFIX);
		}
		
		return builder.toString().intern();
	}
	
	public static final String join(String property, SituationType situationType, SpecType specType) {
		// returns a normalized name (interning the string pointers reduces mem usage)
		return join(property, situationType, specType, false);
	}
	
	public static final String join(String property, SituationType situationType, boolean situationTypeSuffix) {
		StringBuilder builder = new StringBuilder(property);
		
		if (situationTypeSuffix) {
			add(builder, situationType, SITUATION_TYPE_SUFFIX);
		} else {
			add(builder, situationType, VALUE_SUFFIX);
		}
		
		return builder.toString().intern();
	}
	
	public static final String join(String property, SituationType situationType) {
		// returns a normalized name (interning the string pointers reduces mem usage)
		return join(property, situationType, false);
	}
	
	public static final String join(String property, SpecType specType, boolean specTypeSuffix) {
		// returns a normalized name (interning the string pointers reduces mem usage)
		StringBuilder builder = new StringBuilder(property);
		
		if (specTypeSuffix) {
			add(builder, specType, SPEC_TYPE_SUFFIX);
		} else {
			add(builder, specType, VALUE_SUFFIX);
		}
		
		return builder.toString().intern();
	}
	
	public static final String join(String property, SpecType specType) {
		// returns a normalized name (interning the string pointers reduces mem usage)
		return join(property, specType, false);
	}
	
	/**
	 * Uses name(), so a null type throws NullPointerException.
	 */
	private static final void add(StringBuilder builder, SituationType situationType, String suffix) {
		builder.append(SITUATION_PREFIX);
		builder.append(situationType.name());
		builder.append(suffix);
	}
	
	private static final void add(StringBuilder builder, SpecType specType, String suffix) {
		builder.append(SPEC_PREFIX);
		builder.append(specType.name());
		builder.append(suffix);
	}
	
	/**
	 * Builds the expected suffix from the enums' string form, which matches join only while that
	 * equals name(); only paths ending in value segments match, so
	 * p.situation(S).value.spec(CURRENT_STATE).value passes for S and CURRENT_STATE.
	 */
	public static final boolean isSituationSpec(String property, SituationType situationType, SpecType specType) {
		return property.endsWith(SITUATION_PREFIX + situationType + VALUE_SUFFIX + SPEC_PREFIX + specType + VALUE_SUFFIX);
	}
	
	/**
	 * Matches only when the situation segment comes last, so
	 * p.situation(S).value.spec(CURRENT_STATE).value is not a situation path for S.
	 */
	public static final boolean isSituation(String property, SituationType situationType) {
		return property.endsWith(SITUATION_PREFIX + situationType + VALUE_SUFFIX);
	}
	
	public static final boolean isSpec(String property, SpecType specType) {
		return property.endsWith(SPEC_PREFIX + specType + VALUE_SUFFIX);
	}
	
	/**
	 * Returns the first spec type in declaration order whose value segment ends the path, or null
	 * when none does, which includes a path ending in .specType.
	 */
	public static final SpecType getSpecType(String property) {
		for (SpecType specType : SpecType.values()) {
			if (isSpec(property, specType)) {
				return specType;
			}
		}
		
		return null;
	}
}
