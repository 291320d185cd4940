/*
 * Base converter between strings and typed values; parse and format call the subclass's fromString
 * and toString, and wrap any exception those throw in DataTypeConverterException.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.util.GenericsUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDataTypeConverter<T> implements
		DataTypeConverter<T> {

	/**
	 * Memo of parse results by input string, kept for this instance's whole life; a null result is
	 * never stored, so that input is converted again on the next call.
	 */
	private Map<String, T> cache = new HashMap<String, T>();

	public Class<T> getType() {
		return GenericsUtil.getTypeArgument(getClass(), 0);
	}
	
	@Override
	public T parse(String s) throws DataTypeConverterException {
		try {
			T t = cache.get(s);
			if (t == null) {
				t = fromString(s);
				cache.put(s, t);
			}
			return t;
		} catch (Exception exception) {
			throw new DataTypeConverterException(exception);
		}
	}

	@Override
	public String format(T carrier) throws DataTypeConverterException {
		try {
			return toString(carrier);
		} catch (Exception exception) {
			throw new DataTypeConverterException(exception);
		}
	}

	public abstract T fromString(String s);
	
	public abstract String toString(T carrier);
}
