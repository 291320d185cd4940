/*
 * Contract for two-way conversion between the values of one type and their text form.
 */
package com.jalveria.mrw.pace.formula.parser;

public interface DataTypeConverter<T> {
		
	public Class<T> getType();

	public T parse(String s) throws DataTypeConverterException;

	public String format(T carrier) throws DataTypeConverterException;

}
