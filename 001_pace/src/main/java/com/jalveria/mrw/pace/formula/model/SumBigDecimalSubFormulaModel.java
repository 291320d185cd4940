package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.DirtySubFormulaFormulaError;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.OutOfBoundsFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.ListSubFormulaSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.util.Log;

import java.math.BigDecimal;

/**
 * <p>
 * Sums the BigDecimal results of a sub formula applied to the items of a list
 * property of a Container.
 * </p>
 */
public class SumBigDecimalSubFormulaModel extends AbstractListSubFormulaModel {
  private final boolean ignoreNullValues;

  public SumBigDecimalSubFormulaModel(final String listPropertyName, final String subFormulaName) {
    this(listPropertyName, subFormulaName, false);
  }

  /**
   * Constructor which takes a formula name to execute on each item in the list
   * and afterwards how to handle null values.
   * 
   * @param listPropertyName
   * @param subFormulaName
   * @param ignoreNullValues
   */
  public SumBigDecimalSubFormulaModel(final String listPropertyName, final String subFormulaName, final boolean ignoreNullValues) {
    super(listPropertyName, subFormulaName);
    this.ignoreNullValues = ignoreNullValues;
  }


  @Override
  public Object calculate(final SuperValueModel superValueModel, final ListSubFormulaSource source) throws FormulaException {
    // A missing list source sums to zero without recording any used range.
    if (source != null) {
      // Starts at scale 0, so the result keeps the largest scale among the summed items.
      BigDecimal result = new BigDecimal(0);
      int index = 0;
      final int listSize = source.getValueModels().size();

      final int fromIndex = this.getFromIndex(listSize, superValueModel);
      final int toIndex = this.getToIndex(listSize, superValueModel);

      // The empty range check comes before the bounds checks, so from 5 and to 5 on a list of 3
      // returns zero instead of failing.
      if (fromIndex >= toIndex) {
        // an empty range sums to zero
        source.addUsedRange(fromIndex, toIndex);
        return result;
      }

      // Only non-empty ranges get here; from must be below the list size, and to must be at most
      // the list size.
      if (fromIndex >= listSize) {
        throw new FormulaException(new OutOfBoundsFormulaError(this, superValueModel, this.getFromFormulaModel()));
      }
      if (toIndex > listSize) {
        throw new FormulaException(new OutOfBoundsFormulaError(this, superValueModel, this.getToFormulaModel()));
      }

      if (Log.isDebugEnabled(this)) {
        Log.debug(this, "Sublist from " + fromIndex + "(incl) to " + toIndex + "(excl).");
      }
      // With from 1 and to 3, only items 1 and 2 are summed.
      for (index = fromIndex; index < toIndex; index++) {
        final ValueModel child = source.getValueModel(index);
        this.getFormulaFactory().assureCalculated(child);
        if (child.isDirty()) {
          // Before each failure, the items from fromIndex up to and including the failing one are
          // recorded as used.
          source.addUsedRange(fromIndex, index + 1);
          throw new FormulaException(new DirtySubFormulaFormulaError(this, child));
        }
        final Object value = child.getValue();
        // Null items are skipped when ignoreNullValues is set and fail otherwise; a non-BigDecimal
        // value always fails.
        if (value == null) {
          if (!this.ignoreNullValues) {
            source.addUsedRange(fromIndex, index + 1);
            throw new FormulaException(new NullValueFormulaError(this, source.getSourcePropertyNames(index)));
          }
        } else if (value instanceof BigDecimal) {
          result = result.add((BigDecimal) value);
        } else {
          source.addUsedRange(fromIndex, index + 1);
          throw new FormulaException(new TypeCastFormulaError(this, value, BigDecimal.class));
        }
      }
      source.addUsedRange(fromIndex, toIndex);
      return result;
    } else {
      return new BigDecimal(0);
    }
  }

  /**
   * Return if null values are ignored.
   * 
   * @return if null values are ignored.
   */
  public boolean isIgnoreNullValues() {
    return this.ignoreNullValues;
  }

  /**
   * Return the start index (inclusive) for the model. This method can be
   * overridden to implement a different start point.<br>
   * The method receives the size of the subformula list, for implementations
   * whose index depends on it.<br>
   * An index that is not smaller than the list size fails with an out of
   * bounds error unless the range is empty.
   * 
   * @param listSize
   * @param superValueModel
   * @return should be a number smaller than the list size
   * @throws FormulaException
   */
  protected int getFromIndex(final int listSize, final SuperValueModel superValueModel) throws FormulaException {
    return 0;
  }

  /**
   * Return the FormulaModel which gives the start index.<br>
   * This can be a PropertyFormulaModel or a more complex one.
   * 
   * @return the FormulaModel which gives the start index.
   */
  protected FormulaModel getFromFormulaModel() {
    return null;
  }

  /**
   * Return the end index (exclusive) for the model. This method can be
   * overridden to change the end point.<br>
   * The method receives the size of the subformula list, for implementations
   * whose index depends on it.<br>
   * An index greater than the list size fails with an out of bounds error
   * unless the range is empty.
   * 
   * @param listSize
   * @param superValueModel
   * @return should be a number smaller or equals the list size
   * @throws FormulaException
   */
  protected int getToIndex(final int listSize, final SuperValueModel superValueModel) throws FormulaException {
    return listSize;
  }

  /**
   * Return the FormulaModel which gives the end index.<br>
   * This can be a PropertyFormulaModel or a more complex one.
   * 
   * @return the FormulaModel which gives the end index.
   */
  protected FormulaModel getToFormulaModel() {
    return null;
  }
}
