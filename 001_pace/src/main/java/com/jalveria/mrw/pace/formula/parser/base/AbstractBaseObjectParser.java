/*
 * Builds objects of type T from a UTF-8 classpath text resource. Each entry has the form
 * key.property=value or key.mapProperty.mapKey=value, and each value is converted by a
 * per-property converter and then set through Commons BeanUtils. parse reads the entries in order
 * and keeps one current object for as long as consecutive entries carry the same key. Subclasses
 * decide identity through isSameObject, creation through newInstance and conversion through
 * getPropertyConverters. Entries for one object must therefore be adjacent, and the caller's
 * result is passed to every call and returned as the same instance.
 */
package com.jalveria.mrw.pace.formula.parser.base;

import com.jalveria.mrw.pace.formula.parser.DataTypeConverter;
import com.jalveria.mrw.pace.formula.parser.DataTypeConverterException;
import com.jalveria.mrw.pace.model.PaceConstant;
import com.jalveria.util.Log;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.CharEncoding;
import org.apache.commons.lang.StringUtils;

public abstract class AbstractBaseObjectParser<T extends PaceConstant, K, R> {
	/**
	 * Parses a UTF-8 classpath resource whose entries are separated by the given
	 * delimiter followed by a dot, creating elements of type T with key type K
	 * 
	 * @param resource  the resource name
	 * @param delim     the entry delimiter
	 * @param keyParser the converter for the keys
	 * @param result    the result to fill
	 * @return the given result
	 */
	public R parse(String resource, String delim, DataTypeConverter<K> keyParser, R result) {
		T newObject = null;
		Scanner sc = null;
		try {
			// A missing resource gives null here, and building the Scanner on it then fails before
			// any entry is read.
			InputStream in = getClass().getClassLoader().getResourceAsStream(resource);
			sc = new Scanner(in, CharEncoding.UTF_8);
			// delim is used as a regular expression and must be followed by a literal dot, so with
			// delim "#" the text "1.a=x#.1.b=y" yields the entries "1.a=x" and "1.b=y".
			sc.useDelimiter(delim + "\\.");
			while (sc.hasNext()) {
				// Everything before the first dot is the object key and the rest is the
				// assignment; e.g. "1.label.en=Hi" gives key "1", property "label", map key "en"
				// and value "Hi". An entry lacking a dot or '=' leaves a second array slot absent
				// and fails with an index exception.
				String[] part1 = StringUtils.split(sc.next(), ".", 2);
				String[] part2 = StringUtils.split(part1[1].trim(), "=", 2);

				String[] part3 = StringUtils.split(part2[0].trim(), ".", 2);

				// The key is converted before use so that isSameObject compares typed keys; a
				// conversion failure surfaces as the RuntimeException below.
				K key = keyParser.parse(part1[0].trim());

				// A change of key ends the current object, so a key that reappears after a
				// different key gets a second newInstance call rather than the earlier object.
				if (newObject != null && !isSameObject(newObject, key)) {
					newObject = null;
				}

				if (newObject == null) {
					// parse never adds the object to result itself, so any collecting of objects
					// happens inside newInstance, which receives result.
					newObject = newInstance(key, result);
				}

				// A property path containing a dot, such as label.en, sets a mapped property; a
				// plain name sets a simple one.
				if (part3.length == 2) {
					setMappedProperty(newObject, part3[0].trim(), part3[1].trim(), part2[1].trim(), result);
				} else {
					setProperty(newObject, part2[0].trim(), part2[1].trim(), result);
				}
			}

			return result;
		} catch (DataTypeConverterException e) {
			// Only key conversion errors reach this block, because the setters already rethrow
			// their failures unchecked.
			throw new RuntimeException("Exception while parsing " + resource, e);
		} finally {
			if (sc != null) {
				sc.close();
			}
		}
	}

	/**
	 * The converter is looked up by the map property name, not by the map key, so every key of one
	 * mapped property shares a converter; each checked failure is rethrown unchecked with
	 * property, key and value in the message.
	 */
	public void setMappedProperty(T newObject, String property, String key, String value, R result) {
		try {
			@SuppressWarnings("unchecked")
			DataTypeConverter<Object> converter = (DataTypeConverter<Object>) getConverter(property);
			PropertyUtils.setMappedProperty(newObject, property, key, converter.parse(value));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(
					"Exception while setting property " + property + " with key " + key + " and value " + value, e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(
					"Exception while setting property " + property + " with key " + key + " and value " + value, e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(
					"Exception while setting property " + property + " with key " + key + " and value " + value, e);
		} catch (DataTypeConverterException e) {
			throw new RuntimeException(
					"Exception while setting property " + property + " with key " + key + " and value " + value, e);
		}
	}

	/**
	 * Converts value with the converter registered under property and sets it through the bean
	 * setter; each checked failure is rethrown unchecked.
	 */
	public void setProperty(T newObject, String property, String value, R result) {
		try {
			@SuppressWarnings("unchecked")
			DataTypeConverter<Object> converter = (DataTypeConverter<Object>) getConverter(property);
			PropertyUtils.setProperty(newObject, property, converter.parse(value));
		} catch (IllegalAccessException e) {
			throw new RuntimeException("Exception while setting property " + property + " with value " + value, e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("Exception while setting property " + property + " with value " + value, e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Exception while setting property " + property + " with value " + value, e);
		} catch (DataTypeConverterException e) {
			throw new RuntimeException("Exception while setting property " + property + " with value " + value, e);
		}
	}

	/**
	 * @param object the object
	 * @param key    the key
	 * @return is this the same object based on the key
	 */
	public abstract boolean isSameObject(T object, K key);

	/**
	 * Creates the object for a new run of entries sharing key; result is the object that was
	 * passed to parse.
	 */
	public abstract T newInstance(K key, R result);

	/**
	 * Maps property names to value converters; it is queried once per entry, and a name missing
	 * from the map stops parsing.
	 */
	public abstract Map<String, DataTypeConverter<?>> getPropertyConverters();

	/**
	 * The IllegalStateException is logged first and is not among the exceptions the setters catch,
	 * so it propagates out of parse as is.
	 */
	private DataTypeConverter<?> getConverter(String property) {
		DataTypeConverter<?> converter = getPropertyConverters().get(property);
		if (converter == null) {
			Log.error(this, property + " no converter defined");
			throw new IllegalStateException(property + " no converter defined");
		} else {
			return converter;
		}
	}
}
