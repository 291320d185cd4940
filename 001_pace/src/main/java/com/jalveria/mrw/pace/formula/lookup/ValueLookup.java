/*
 * Resolves a value from a table keyed by several parameters. The table values are folded lazily
 * into a tree of maps, one level per param, keyed by ParamValueGroup, with the stored values at
 * the leaves. lookup reads one bean property (or literal constant) per param. It then walks the
 * tree level by level, taking the non-default group whose isValid accepts the value, or the
 * param's default group when none does. The first non-null leaf is returned, and a
 * PropertyFunction leaf is evaluated against the bean first. setTableValues drops the cached tree
 * so it is rebuilt on the next lookup.
 */
package com.jalveria.mrw.pace.formula.lookup;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.error.ExceptionFormulaError;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.parser.DataTypeConverterException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.util.VariableResolver;
import com.jalveria.util.Log;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * implementation of {@link LookupTable}
 */
public class ValueLookup implements LookupTable {

	/**
	 * Property name that skips reading the bean for its param, so only that param's default group
	 * can match.
	 */
	public static final String PARAM_DEFAULT_GROUP = "defaultGroup";
	public static final String PARAM_CONSTANT="constant";
	private static final String SEMICOLON = ":";

	private String name = null;
	/**
	 * Position k decides which entry of propertyNames is read in lookup and which tree level is
	 * matched, so it must line up with the order of the groups inside each TableValue.
	 */
	private List<TableParam> params = null; // order important
	private List<TableValue> tableValues = null;
	private MathContext functionMathContext = null;

	/**
	 * Cached tree built from tableValues; null until first use and again after setTableValues.
	 */
	private Map<ParamValueGroup, NestedTableValue> nestedTableValues;

	public ValueLookup() {

	}

	public ValueLookup(String name) {
		this.name = name;
	}

	public String getBeanName() {
		return name;
	}

	public void setBeanName(String aName) {
		this.name = aName;
	}

	public List<TableParam> getParams() {
		return params;
	}

	public void setParams(List<TableParam> params) {
		this.params = params;
	}

	public List<TableValue> getTableValues() {
		return tableValues;
	}

	public void setTableValues(List<TableValue> tableValues) {
		this.tableValues = tableValues;
		// Invalidates the cached tree so it is rebuilt from the new list on the next lookup.
		nestedTableValues = null;
	}

	protected MathContext getFunctionMathContext() {
		return functionMathContext;
	}

	public void setFunctionMathContext(MathContext functionMathContext) {
		this.functionMathContext = functionMathContext;
	}

	/**
	 * Builds the tree once. For a TableValue with groups [A, B] and value 5 it creates root{A ->
	 * branch{B -> leaf 5}}: every group but the last creates or reuses a branch, and the last
	 * stores the leaf. Returns null while tableValues is null.
	 */
	private Map<ParamValueGroup, NestedTableValue> getNestedTableValues()
			throws LookupTableException {
		if (nestedTableValues == null && getTableValues() != null) {
			nestedTableValues = new HashMap<ParamValueGroup, NestedTableValue>();

			for (int i = 0; i < getTableValues().size(); i++) {

				TableValue tableValue = getTableValues().get(i);
				// The field was just assigned, so this call returns the new root map, and every
				// TableValue starts its path at the top level.
				Map<ParamValueGroup, NestedTableValue> curTableValues = getNestedTableValues();

				if (tableValue.getParamValueGroups() != null) {
					for (int j = 0; j < tableValue.getParamValueGroups()
							.size(); j++) {
						ParamValueGroup paramValueGroup = tableValue
								.getParamValueGroups().get(j);

						if (j < tableValue.getParamValueGroups().size() - 1) {
							// one less because we need the value

							if (!curTableValues.containsKey(paramValueGroup)) {

								curTableValues.put(paramValueGroup,
										new NestedTableValue(paramValueGroup,
												new HashMap<ParamValueGroup, NestedTableValue>()));
							}
							curTableValues = curTableValues.get(
									paramValueGroup).getNestedTableValues();
						} else {
							// A second TableValue ending on the same group path is rejected
							// instead of overwriting the first.
							if (curTableValues.containsKey(paramValueGroup)) {
								throw new LookupTableException(
										"more than one value, found "
												+ tableValue + " && value "
												+ curTableValues.get(
														paramValueGroup)
														.getValue());
							}
							curTableValues.put(
									paramValueGroup,
									new NestedTableValue(paramValueGroup,
											tableValue.getValue()));
						}
					}
				}
			}
		}
		return nestedTableValues;
	}

	/**
	 * Returns the first leaf value found along the matched path, or null when every param was
	 * matched without reaching a non-null leaf. Table conflicts are logged and rethrown as
	 * FormulaException. propertyNames needs at least one entry per param.
	 */
	@SuppressWarnings("unchecked")
	public <T> T lookup(Object bean, List<String> propertyNames,
			List<String> functionPropertyNames,
			VariableMapFactory.VariableMap variableMap,
			VariableResolver variableResolver) throws FormulaException {
		Log.debug(this,"start lookup");
		try {
			Object value = null;
			int index = 0;

			Map<ParamValueGroup, NestedTableValue> curTableValues = getNestedTableValues();
			List<String> boundPropertyNames = new ArrayList<String>(
					params.size());
			List<Object> propertyValues = new ArrayList<Object>(params.size());
			// Each param adds exactly one entry to both lists, so index i keeps pointing at param
			// i here, in boundPropertyNames.get(i) and in the second loop.
			for (int i = 0; i < params.size(); i++) {
				
				// A literal is parsed instead of read from the bean; its simple class name serves
				// as the bound name, which is only used for logging.
				if (isConstantValue(propertyNames.get(i))){
					try {
						Object dataType = FormulaParser.instance().parseDataType(propertyNames.get(i));
						propertyValues.add(dataType);
						boundPropertyNames.add(dataType.getClass().getSimpleName());
					} catch (DataTypeConverterException e) {
						throw new FormulaException(new ExceptionFormulaError(e));
					}
					 
				}else if( !propertyNames.get(i).equals(PARAM_DEFAULT_GROUP)){
				
					// Variables in the property path are substituted before the nested property is
					// read from the bean.
					boundPropertyNames.add(variableResolver.resolveVariables(propertyNames.get(i),
							bean, variableMap));
					Object rawValue = null;
	
					try {
						rawValue = PropertyUtils
								.getNestedProperty(bean, boundPropertyNames.get(i));
						// A null property is tolerated only when the param has a default group,
						// which the second loop then falls back to.
						if (rawValue == null
								&& params.get(i).getDefaultGroup() == null) {
							throw new FormulaException(new NullValueFormulaError(this,bean,boundPropertyNames.get(i)));
						}
						propertyValues.add(rawValue);
	
					} catch (NestedNullException e) {
						// A null link inside the property path is treated like a null result.
						if ( params.get(i).getDefaultGroup() == null) {
							throw new FormulaException(new NullValueFormulaError(this,bean,boundPropertyNames.get(i)));
						} else {
							propertyValues.add(null);
						}
					} catch (IllegalAccessException e) {
						throw new FormulaException(new ExceptionFormulaError(e));
					} catch (InvocationTargetException e) {
						throw new FormulaException(new ExceptionFormulaError(e));
					} catch (NoSuchMethodException e) {
						throw new FormulaException(new ExceptionFormulaError(e));
					}
				}else{
					boundPropertyNames.add(PARAM_DEFAULT_GROUP);
					propertyValues.add(null);
				}
			}

			// Second pass: descends one tree level per param, in params order.
			for (TableParam param : params) {
				Object singlePropertyValue = propertyValues.get(index);

				boolean foundGroup = false;
				// Keeps this level's map, so the duplicate check still inspects this level after
				// curTableValues has moved one level down.
				Map<ParamValueGroup, NestedTableValue> levelTableValues = curTableValues;

				for (Iterator<ParamValueGroup> iterator = param
						.getParamValueGroups().iterator(); iterator.hasNext();) {
					ParamValueGroup paramValueGroup = iterator.next();

					// Default groups are left for the fallback below; the cast requires the
					// property value to be Comparable.
					if (!paramValueGroup.getIsDefaultGroup()
							&& paramValueGroup
									.isValid((Comparable) singlePropertyValue)) {

						if (Log.isDebugEnabled(this)){
							Log.debug(this,"group "
									+ paramValueGroup
									+ " found for "
									+ boundPropertyNames.get(index)
									+ " "
									+ singlePropertyValue);
						}
						// A second valid group that also has an entry at this level makes the
						// match ambiguous; valid groups without an entry are ignored.
						if (foundGroup && levelTableValues.get(paramValueGroup) != null) {
							throw new LookupTableException(
									"more than one group valid for "
											+ singlePropertyValue + " "
											+ param);
						}

						// Only the first valid group with an entry is followed: a branch moves
						// curTableValues one level down, and a leaf sets value.
						if (!foundGroup && curTableValues.get(paramValueGroup) != null) {
							if (curTableValues.get(paramValueGroup)
									.getNestedTableValues() != null) {
								curTableValues = curTableValues.get(
										paramValueGroup)
										.getNestedTableValues();
								foundGroup = true;
							} else {
								if (Log.isDebugEnabled(this)){
									Log.debug(this,"value "
											+ curTableValues.get(paramValueGroup)
													.getValue() + " found for:"
											+ ToStringBuilder
													.reflectionToString(bean));
								}
								
								value = curTableValues.get(paramValueGroup)
										.getValue();
								foundGroup = true;
							}
						}

					}
				}

				if (!foundGroup) {
					if (param.getDefaultGroup() == null) {
						throw new LookupTableException("no value found for:"
								+ ToStringBuilder.reflectionToString(bean));
					}
					if (Log.isDebugEnabled(this)){
						Log.debug(this,"default group " + param.getDefaultGroup()
								+ " found for " + boundPropertyNames.get(index));
					}

					// If the default group has no entry either, curTableValues stays on this level
					// and the next param is matched against the same map.
					if (curTableValues.get(param.getDefaultGroup()) != null) {
						if (curTableValues.get(param.getDefaultGroup())
								.getNestedTableValues() != null) {
							curTableValues = curTableValues.get(
									param.getDefaultGroup())
									.getNestedTableValues();
						} else {
							if (Log.isDebugEnabled(this)){
								Log.debug(this,"value "
										+ curTableValues.get(param.getDefaultGroup())
												.getValue() + " found for:"
										+ ToStringBuilder.reflectionToString(bean));
							}
														
							value = curTableValues.get(param.getDefaultGroup())
									.getValue();
						}
					}

				}

				// A value ends the walk at once, even with params left over. For example, with a
				// leaf at level 1 of a three-param table, the third param's property is read but
				// never matched.
				if (value != null) {
					// A PropertyFunction leaf is computed from the bean, using
					// functionPropertyNames and functionMathContext.
					if (value instanceof PropertyFunction) {
						return (T) (((PropertyFunction) value).calc(bean, functionPropertyNames, variableMap,
								variableResolver,functionMathContext));
					} else {
						return (T) value;
					}
				}

				index++;
			}
		
		} catch (LookupTableException e) {
			// toString returns the table name, so the log identifies the failing table.
			Log.error(this,e,"LookupTableException "+toString());
			throw new FormulaException(new ExceptionFormulaError(e));
		}
		return null;
	}

	/**
	 * A property name counts as a literal constant, not a bean path, when it contains ":".
	 */
	public static final boolean isConstantValue(String value) {
		return value.contains(SEMICOLON);
	}

	public void printValueLookup() {
		printValueLookup(System.out);
	}

	public void printValueLookup(PrintStream printStream) {
		// Holding the stream's lock keeps the two lines together against other threads that print
		// to the same stream while also locking it.
		synchronized (printStream) {
			printStream.println("tableValues=" + getTableValues());
			printStream.println("params=" + getParams());
		}
	}

	public String toString() {
		return name;
	}

	/**
	 * Tree node: the map constructor makes a branch whose value stays null, and the value
	 * constructor makes a leaf whose map stays null. lookup tells the two apart by the null map.
	 */
	private static class NestedTableValue {
		private ParamValueGroup valueGroup;
		private Map<ParamValueGroup, NestedTableValue> nestedTableValues;
		private Object value;

		public NestedTableValue(
				ParamValueGroup valueGroup,
				Map<ParamValueGroup, NestedTableValue> nestedTableValues) {
			this.valueGroup = valueGroup;
			this.nestedTableValues = nestedTableValues;
		}

		public NestedTableValue(ParamValueGroup valueGroup, Object value) {
			this.valueGroup = valueGroup;
			this.value = value;
		}

		public Map<ParamValueGroup, NestedTableValue> getNestedTableValues() {
			return nestedTableValues;
		}

		public Object getValue() {
			return value;
		}

		public String toString() {
			return valueGroup.toString();
		}
	}

	/**
	 * Internal error for table conflicts and failed matches; lookup catches it and wraps it in a
	 * FormulaException.
	 */
	private static class LookupTableException extends Exception {
		private static final long serialVersionUID = 1L;

		public LookupTableException(String format) {
			super(format);
		}
	}

}
