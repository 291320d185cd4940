package com.jalveria.mrw.pace.model.factory;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.util.PropertyDescriptor;

import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.ArrayUtils;

/**
 * Variable maps of the situation model: the variables situationType and specType, valued with
 * the enum constant names. All maps are interned by the VariableMapFactory of the formulaFactory
 * bean, so equal maps are the same instance with the same unique id.
 */
public final class VariableMapUtils {

	public static final String SITUATION_TYPE = "situationType";
	public static final String SPEC_TYPE = "specType";

	private static final Pattern SITUATION_PATTERN = Pattern.compile("(?:^|\\.)situation\\((\\w+)\\)");
	private static final Pattern SPEC_PATTERN = Pattern.compile("(?:^|\\.)spec\\((\\w+)\\)");

	private static VariableMapFactory variableMapFactory;

	private VariableMapUtils() {
	}

	private static synchronized VariableMapFactory getVariableMapFactory() {
		if (variableMapFactory == null) {
			variableMapFactory = FactoryUtil.getFormulaFactory().getVariableMapFactory();
		}
		return variableMapFactory;
	}

	/**
	 * @return the map {situationType=INITIAL, specType=CURRENT_STATE}
	 */
	public static VariableMap getDefaultVariableMap() {
		return getVariableMap(SituationType.INITIAL, SpecType.CURRENT_STATE);
	}

	/**
	 * A null type is replaced by the default (INITIAL or CURRENT_STATE).
	 */
	public static VariableMap getVariableMap(SituationType situationType, SpecType specType) {
		return getVariableMapFactory().getVariableMap(SITUATION_TYPE, situationType == null ? SituationType.INITIAL : situationType,
				SPEC_TYPE, specType == null ? SpecType.CURRENT_STATE : specType);
	}

	/**
	 * Keeps only situationType and specType and fills a missing one with its default.
	 */
	public static VariableMap completeVariableMap(VariableMap variableMap) {
		return getVariableMap(getSituationType(variableMap), getSpecType(variableMap));
	}

	/**
	 * Like completeVariableMap; a spec type the situation does not support becomes
	 * CURRENT_STATE.
	 */
	public static VariableMap convertToValidVariableMap(VariableMap variableMap) {
		SituationType situationType = getSituationType(variableMap);
		SpecType specType = getSpecType(variableMap);
		if (situationType != null && specType != null && !ArrayUtils.contains(situationType.getSupportedSpecTypes(), specType)) {
			specType = SpecType.CURRENT_STATE;
		}
		return getVariableMap(situationType, specType);
	}

	/**
	 * @return base with every entry of force put over it; base itself when force is null
	 */
	public static VariableMap forceVariables(VariableMap base, VariableMap force) {
		if (force == null || force.isEmpty()) {
			return base;
		}
		if (base == null) {
			return getVariableMapFactory().getVariableMap(force);
		}
		return getVariableMapFactory().join(base, force);
	}

	/**
	 * Reads situationType from a situation(X) segment and specType from a spec(Y) segment of a
	 * property path; the last segment of each kind counts. Only the variables found are in the
	 * result, which is the empty map when there are none.
	 */
	public static VariableMap getVariableMapForProperty(String propertyPath) {
		Map<String, String> variables = new TreeMap<String, String>();
		putLastMatch(variables, SITUATION_TYPE, SITUATION_PATTERN.matcher(propertyPath));
		putLastMatch(variables, SPEC_TYPE, SPEC_PATTERN.matcher(propertyPath));
		if (variables.isEmpty()) {
			return VariableMapFactory.EMPTY_VARIABLE_MAP;
		}
		return getVariableMapFactory().getVariableMap(variables);
	}

	public static VariableMap getVariableMapForProperty(PropertyDescriptor descriptor) {
		return getVariableMapForProperty(descriptor.getPropertyName());
	}

	private static void putLastMatch(Map<String, String> variables, String key, Matcher matcher) {
		while (matcher.find()) {
			variables.put(key, matcher.group(1));
		}
	}

	/**
	 * @return the situation type of the map, or null when the map has none
	 */
	public static SituationType getSituationType(VariableMap variableMap) {
		String value = getSituationTypeString(variableMap);
		return value == null ? null : SituationType.valueOf(value);
	}

	/**
	 * @return the spec type of the map, or null when the map has none
	 */
	public static SpecType getSpecType(VariableMap variableMap) {
		String value = getSpecTypeString(variableMap);
		return value == null ? null : SpecType.valueOf(value);
	}

	public static String getSituationTypeString(VariableMap variableMap) {
		return variableMap == null ? null : variableMap.get(SITUATION_TYPE);
	}

	public static String getSpecTypeString(VariableMap variableMap) {
		return variableMap == null ? null : variableMap.get(SPEC_TYPE);
	}

	/**
	 * Drops the cached VariableMapFactory, so the next call takes it from the formulaFactory bean
	 * again.
	 */
	public static synchronized void clear() {
		variableMapFactory = null;
	}
}
