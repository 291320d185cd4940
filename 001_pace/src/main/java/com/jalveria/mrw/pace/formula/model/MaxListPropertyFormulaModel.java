/*
 * Finds the largest value of a sub-property across the elements of a list property, comparing with
 * Comparable and skipping nulls.
 */
package com.jalveria.mrw.pace.formula.model;

public class MaxListPropertyFormulaModel extends AbstractSumListPropertyFormulaModel<Comparable>
{
	public MaxListPropertyFormulaModel(String listPropertyName, String subPropertyName)
	{
		this(listPropertyName, subPropertyName, false);
	}

	public MaxListPropertyFormulaModel(String listPropertyName, String subPropertyName, boolean ignoreNullValues)
	{
		super(listPropertyName, subPropertyName, ignoreNullValues);
	}

	@SuppressWarnings("unchecked")
	protected Comparable compare(Comparable result, Comparable add)
	{
		if(add == null)
			return result;

		if(result == null)
			return add;

		if(add.compareTo(result) > 0)
			result = add;

		return result;
	}

	/**
	 * With a null start the first non-null value becomes the result, e.g. 3, null, 7, 5 gives 3,
	 * 3, 7, 7.
	 */
	protected Comparable getStartValue()
	{
		return null;
	}

	@Override
	protected Comparable add(Comparable result, Comparable value)
	{
		return compare(result, value);
	}
}
