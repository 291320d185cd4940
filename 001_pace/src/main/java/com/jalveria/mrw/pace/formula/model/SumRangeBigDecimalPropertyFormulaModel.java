/*
 * Sums the BigDecimal values of a property over a sub-range of a list, with the range bounds taken
 * from two child formulas at calculation time. The first child gives the start index and the
 * second the end index, and each must evaluate to a non-null Integer. In-range bounds are adjusted
 * through an Inclusion setting, and out-of-range bounds fall back to the whole list, from 0 to its
 * size. Sources are registered only on a forced call; otherwise a PlaceHolderSource for this model
 * is obtained or created. A list change counts only when it touches the range in use.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.NestedPropertyOnListSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.PlaceHolderSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.math.BigDecimal;

import javax.swing.event.ListDataEvent;

public class SumRangeBigDecimalPropertyFormulaModel extends SumBigDecimalPropertyFormulaModel {
	/**
	 * Positions in the child list: child 0 supplies the start bound and child 1 the end bound.
	 */
	private static final int FROM_INDEX = 0;
	private static final int TO_INDEX = 1;

	/**
	 * Applied only to bounds that pass the range checks. The two-name constructor uses
	 * INCLUDE_FROM, and the string constructors resolve it by name with Inclusion.valueOf.
	 */
	private Inclusion inclusion = null;

	public SumRangeBigDecimalPropertyFormulaModel(String listPropertyName, String subPropertyName) {
		this(listPropertyName, subPropertyName, false, Inclusion.INCLUDE_FROM);
	}

	public SumRangeBigDecimalPropertyFormulaModel(String listPropertyName, String subPropertyName, String inclusionString) {
		this(listPropertyName, subPropertyName, false, Inclusion.valueOf(inclusionString));
	}

	public SumRangeBigDecimalPropertyFormulaModel(String listPropertyName, String subPropertyName, boolean ignoreNullValues, String inclusionString) {
		this(listPropertyName, subPropertyName, ignoreNullValues, Inclusion.valueOf(inclusionString));
	}

	public SumRangeBigDecimalPropertyFormulaModel(String listPropertyName, String subPropertyName, boolean ignoreNullValues, Inclusion inclusion) {
		super(listPropertyName, subPropertyName, ignoreNullValues);
		this.inclusion = inclusion;
	}

	@Override
	protected int getToIndex(ObservableList<BigDecimal> list, SuperValueModel valueModel) throws FormulaException {
		int toIndex = getIndex(valueModel, getChildren().get(TO_INDEX));
		// The end may equal the list size. Anything outside 0..size falls back to the size, so the
		// sum runs to the end; for example, 9 on a 5-element list becomes 5.
		if (toIndex >= 0 && toIndex <= list.size()) {
			toIndex = inclusion.correctTo(toIndex);
		} else {
			toIndex = list.size();
		}

		return toIndex;
	}

	@Override
	protected int getFromIndex(ObservableList<BigDecimal> list, SuperValueModel valueModel) throws FormulaException {
		int fromIndex = getIndex(valueModel, getChildren().get(FROM_INDEX));
		// Unlike the end bound, a start equal to the list size counts as out of range. For
		// example, 5 on a 5-element list resets to 0, so the sum starts at the first element.
		if (fromIndex >= 0 && fromIndex < list.size()) {
			fromIndex = inclusion.correctFrom(fromIndex);
		} else {
			fromIndex = 0;
		}

		return fromIndex;
	}

	@Override
	protected FormulaModel getFromFormulaModel() {
		return getChildren().get(FROM_INDEX);
	}

	@Override
	protected FormulaModel getToFormulaModel() {
		return getChildren().get(TO_INDEX);
	}

	private int getIndex(SuperValueModel valueModel, FormulaModel formulaModel) throws FormulaException {
		if (Log.isDebugEnabled(this)) {
			Log.debug(this, " getIndex " + valueModel);
		}

		// Both bounds are evaluated again on every call. A null result, or a non-Integer value
		// such as a BigDecimal, ends the calculation with a formula error.
		Object value = formulaModel.calculate(valueModel);
		if (value == null) {
			throw new FormulaException(new NullValueFormulaError(this, valueModel, formulaModel));
		}
		if (!(value instanceof Integer)) {
			throw new FormulaException(new TypeCastFormulaError(this, value, Integer.class));
		}

		return (Integer) value;
	}

	@Override
	public String toString() {
		return new StringBuilder("SumRangeBigDecimalPropertyFormulaModel(").append(getBeanName()).append(":").append(getListPropertyName()).append(")")
				.toString();
	}

	@Override
	protected void addSourcesToSuperValueModel(SuperValueModel valueModel, boolean force) {
		// Only a forced call registers the superclass sources and those of both bound children,
		// passing force on to each child.
		if (force) {
			super.addSourcesToSuperValueModel(valueModel, force);
			// needed to initialize complex functions...
			for (FormulaModel child : getChildren()) {
				((AbstractFormulaModel) child).addSourcesToSuperValueModel(valueModel, force);
			}
		} else {
			PlaceHolderSource.getOrCreate(valueModel, this);
		}
	}

	public Inclusion getInclusion() {
		return inclusion;
	}

	@Override
	public boolean handleListDataEvent(SuperValueModel superValueModel, Source listSource, ListDataEvent e) {
		// Returns true only for a used NestedPropertyOnListSource whose used range matches the
		// event, so edits outside the summed range are ignored.
		if (listSource.isUsed()) {
			if (listSource instanceof NestedPropertyOnListSource) {
				if (((NestedPropertyOnListSource) listSource).matchesUsedRange(e)) {
					return true;
				}
			}
		}
		return false;
	}

}
