/*
 * Configures XStream's DateConverter with one fixed pattern, no alternative formats and the JVM's
 * default time zone.
 */
package com.jalveria.mrw.pace.util;

import com.thoughtworks.xstream.converters.basic.DateConverter;

import java.util.TimeZone;

/**
 * DateConverter extention which ignores any timezone information.
 *
 */
public class TZIgnoringDateConverter extends DateConverter {
	private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.S";

	public TZIgnoringDateConverter() {
	    super(DEFAULT_DATE_FORMAT, new String[0], TimeZone.getDefault());
	 }
}
