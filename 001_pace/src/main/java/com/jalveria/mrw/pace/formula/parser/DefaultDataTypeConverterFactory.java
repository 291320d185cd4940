/*
 * Builds the name-keyed map of data type converters. Fixed entries for built-in types go in first,
 * then one EnumConverter for each class file found in the configured package on the classpath,
 * then the subclass hook runs. A later entry replaces an earlier one with the same key, so an enum
 * named Month in that package would replace the built-in Month entry. Any failure while building
 * is logged and rethrown as FormulaParserException.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.util.Log;
import com.jalveria.util.Month;
import com.jalveria.util.TriStateBoolean;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public class DefaultDataTypeConverterFactory {

	private String enumPackage = null;

	public DefaultDataTypeConverterFactory(String enumPackage) {
		this.enumPackage = enumPackage;
	}

	public final Map<String, DataTypeConverter<?>> getDataTypeConverters() {
		Map<String, DataTypeConverter<?>> result;
		result = new HashMap<String, DataTypeConverter<?>>();
		try {
			result.put("BigDecimal", BigDecimalConverter.instance());
			result.put("Integer", IntegerConverter.instance());
			result.put("Boolean", BooleanConverter.instance());
			result.put("TriStateBoolean", EnumConverter.instance(TriStateBoolean.class));
			result.put("String", StringConverter.instance());
			result.put("Month", EnumConverter.instance(Month.class));
			PathMatchingResourcePatternResolver pathMatchingResourcePatternResolver = new PathMatchingResourcePatternResolver();
			// The classpath*: prefix makes Spring search every classpath root, so class files from
			// all jars holding the package are found; dots become slashes to form the path.
			Resource[] resources = pathMatchingResourcePatternResolver
					.getResources("classpath*:"
							+ enumPackage.replaceAll("\\.", "/") + "/*.class");
			for (Resource resource : resources) {
				// Strips the six-character ".class" suffix, so "Foo.class" yields the key "Foo".
				String name = resource.getFilename().substring(0,resource.getFilename().length()-6);
				result.put(name, EnumConverter.instance((Class) Class.forName(enumPackage+"."+name)));
			}
			registerDataTypeConverters(result);
			return result;
		} catch (RuntimeException re) {
			Log.error(this, re, "Error while initialising dataType converters");
			throw new FormulaParserException(
					"Error while initialising dataType converters", re);
		} catch (IOException io) {
			Log.error(this, io, "Error while initialising dataType converters");
			throw new FormulaParserException(
					"Error while initialising dataType converters", io);
		} catch (ClassNotFoundException cnf){
			Log.error(this, cnf, "Error while initialising dataType converters");
			throw new FormulaParserException(
					"Error while initialising dataType converters", cnf);
		}
	}

	/**
	 * Subclass hook that runs after all built-in and package entries are in the map, so it can add
	 * converters or override existing ones.
	 */
	public void registerDataTypeConverters(Map<String, DataTypeConverter<?>> m) {
		// Do nothing
	}

}
