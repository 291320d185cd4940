package com.jalveria.mrw.pace.util;

import com.thoughtworks.xstream.mapper.FieldAliasingMapper;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * FieldAliasingMapper that also omits fields by pattern. A pattern starting with "~" is a regular
 * expression, any other pattern an exact name. The class pattern is matched against the name of the
 * class declaring the field.
 */
public class WildCardFieldAliasingMapper extends FieldAliasingMapper {

	/** Pairs of class pattern and field pattern. */
	private final List<Pattern[]> omitted = new ArrayList<Pattern[]>();

	public WildCardFieldAliasingMapper(Mapper wrapped) {
		super(wrapped);
	}

	/**
	 * Omits every field whose name matches fieldPattern, declared in a class whose name matches
	 * classPattern. For example ("~.*", "~ajc\\$.*") omits all fields starting with "ajc$".
	 */
	public void omitField(String classPattern, String fieldPattern) {
		omitted.add(new Pattern[] { toPattern(classPattern), toPattern(fieldPattern) });
	}

	private static Pattern toPattern(String pattern) {
		if (pattern.startsWith("~")) {
			return Pattern.compile(pattern.substring(1));
		}
		return Pattern.compile(Pattern.quote(pattern));
	}

	@Override
	public boolean shouldSerializeMember(Class definedIn, String fieldName) {
		for (Pattern[] classAndField : omitted) {
			if (classAndField[1].matcher(fieldName).matches()
				&& (definedIn == null || classAndField[0].matcher(definedIn.getName()).matches())) {
				return false;
			}
		}
		return super.shouldSerializeMember(definedIn, fieldName);
	}
}
