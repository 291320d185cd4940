/*
 * Sums the BigDecimal results of a named sub-formula over a sub-range of a list, with the start
 * and end indexes taken from two child formulas that must evaluate to non-null Integers. An
 * Inclusion setting adjusts the bounds. A negative start falls back to 0, and an end outside
 * 0..size falls back to the list size. Unlike the property variant, this model and both bound
 * children always register their sources, whether forced or not. List and property changes count
 * only when they hit the used range of a ListSubFormulaSource, and lists are added and removed
 * through LazyLoadingListSubFormulaSource.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.LazyLoadingListSubFormulaSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.ListSubFormulaSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;

import javax.swing.event.ListDataEvent;

public class SumRangeBigDecimalSubFormulaModel extends SumBigDecimalSubFormulaModel {
	/**
	 * Child positions: child 0 yields the start index and child 1 the end index.
	 */
	private static final int FROM_INDEX = 0;
	private static final int TO_INDEX = 1;

	/**
	 * The two-name constructor defaults to INCLUDE_FROM; the other constructors set it from their
	 * argument, resolving strings by name with Inclusion.valueOf.
	 */
	private Inclusion inclusion = null;

	public SumRangeBigDecimalSubFormulaModel(String listPropertyName, String subFormulaName) {
		this(listPropertyName, subFormulaName, false, Inclusion.INCLUDE_FROM);
	}

	public SumRangeBigDecimalSubFormulaModel(String listPropertyName, String subFormulaName, String inclusionString) {
		this(listPropertyName, subFormulaName, false, Inclusion.valueOf(inclusionString));
	}

	public SumRangeBigDecimalSubFormulaModel(String listPropertyName, String subFormulaName, boolean ignoreNullValues, String inclusionString) {
		this(listPropertyName, subFormulaName, ignoreNullValues, Inclusion.valueOf(inclusionString));
	}

	public SumRangeBigDecimalSubFormulaModel(String listPropertyName, String subFormulaName, boolean ignoreNullValues, Inclusion inclusion) {
		super(listPropertyName, subFormulaName, ignoreNullValues);
		this.inclusion = inclusion;
	}

	@Override
	protected int getToIndex(int listSize, SuperValueModel valueModel) throws FormulaException {
		int toIndex = getIndex(valueModel, getChildren().get(TO_INDEX));
		// The end may equal listSize. Any other value, for example 10 with listSize 4, becomes 4.
		if (toIndex >= 0 && toIndex <= listSize) {
			toIndex = inclusion.correctTo(toIndex);
		} else {
			toIndex = listSize;
		}

		return toIndex;
	}

	@Override
	protected int getFromIndex(int listSize, SuperValueModel valueModel) throws FormulaException {
		int fromIndex = getIndex(valueModel, getChildren().get(FROM_INDEX));
		// Only negative starts are replaced. There is no upper check here, so a start of 7 on a
		// 4-element list still goes through correctFrom.
		if (fromIndex < 0) {
			fromIndex = 0;
		} else {
			fromIndex = inclusion.correctFrom(fromIndex);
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

		// Evaluated on each call. A null result or a non-Integer value raises a formula error
		// instead of returning an index.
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
		return new StringBuilder("SumRangeBigDecimalSubFormulaModel(").append(getBeanName()).append(":").append(getListPropertyName()).append(")")
				.toString();
	}

	@Override
	protected void addSourcesToSuperValueModel(SuperValueModel valueModel, boolean force) {
		// The force flag is passed unchanged to the superclass and to every child, and each child
		// is cast to AbstractFormulaModel.
		super.addSourcesToSuperValueModel(valueModel, force);

		// needed to initialize complex functions...
		for (FormulaModel child : getChildren()) {
			((AbstractFormulaModel) child).addSourcesToSuperValueModel(valueModel, force);
		}
	}

	public Inclusion getInclusion() {
		return inclusion;
	}

	@Override
	public boolean handleListDataEvent(SuperValueModel superValueModel, Source listSource, ListDataEvent e) {
		if (listSource.isUsed()) {
			if (listSource instanceof ListSubFormulaSource) {
				if (((ListSubFormulaSource) listSource).matchesUsedRange(e)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean handlePropertyChangeEvent(SuperValueModel superValueModel, Source source, PropertyChangeEvent e) {
		// A used ListSubFormulaSource reacting to a ValueModel change decides by its used range
		// alone. All other cases go to the superclass handling.
		if (source.isUsed() && source instanceof ListSubFormulaSource && e.getSource() instanceof ValueModel) {
			return ((ListSubFormulaSource) source).matchesUsedRange(e);
		} else {
			return super.handlePropertyChangeEvent(superValueModel, source, e);
		}
	}

	@Override
	protected LazyLoadingListSubFormulaSource removeList(SuperValueModel superValueModel, ObservableList<? extends CalculationSourceObject> sourceObject) {
		// Mirrors addList: both key the source by the list object and the sub-formula name.
		return LazyLoadingListSubFormulaSource.getAndRemove_2(sourceObject, getSubFormulaName(), superValueModel, this);
	}

	@Override
	protected void addList(SuperValueModel superValueModel, ObservableList<? extends CalculationSourceObject> sourceObject, String accessPropertyName) {
		// A null list registers nothing.
		if (sourceObject == null) {
			return;
		}
		LazyLoadingListSubFormulaSource.getOrCreate_2(sourceObject, getSubFormulaName(), accessPropertyName, superValueModel, this);
	}
}
