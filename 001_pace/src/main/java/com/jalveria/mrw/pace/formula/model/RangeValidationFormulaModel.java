package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.TypeCastFormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationFormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.mrw.pace.formula.util.Comparison;
import com.jalveria.util.CompareType;
import com.jalveria.util.Log;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;

/**
 * Calculator for range validation.<br>
 * <br>
 * <h2>Variables and children:</h2>
 * <em>total number of children and variables : 2 to 3 children, no variables</em> <br>
 * <table>
 * <tr>
 * <th>Name/index</th>
 * <th>Description</th>
 * <th>Type</th>
 * </tr>
 * <tr>
 * <td>0</td>
 * <td>Actual value.</td>
 * <td><i>Comparable</i></td>
 * </tr>
 * <tr>
 * <td>1</td>
 * <td>Minimum or maximum value for range depending on the
 * <i>ValidationType</i>.</td>
 * <td><i>subtypes of Comparable</i></td>
 * </tr>
 * <tr>
 * <td>2</td>
 * <td>Maximum value for range if <i>ValidationType</i> = <i>MIN_MAX</i>.</td>
 * <td><i>subtypes of Comparable</i></td>
 * </tr>
 * </table>
 */
public class RangeValidationFormulaModel extends AbstractFormulaModelTreeNode implements ValidationFormulaModel {
  /**
   * Each constant pairs the check applied to actual.compareTo(min) with the one applied to
   * actual.compareTo(max); INCLUDEMIN_EXCLUDEMAX with min 1 and max 5 accepts 1 and 4.9 but
   * rejects 5.
   */
  public static enum InclusionType {
    EXCLUDE_ALL(CompareType.GT, CompareType.LT), INCLUDEMIN_EXCLUDEMAX(CompareType.GTE, CompareType.LT), EXCLUDEMIN_INCLUDEMAX(
        CompareType.GT, CompareType.LTE), INCLUDE_ALL(CompareType.GTE, CompareType.LTE);
    public final CompareType minCompareType;
    public final CompareType maxCompareType;

    private InclusionType(final CompareType minCompareType, final CompareType maxCompareType) {
      this.minCompareType = minCompareType;
      this.maxCompareType = maxCompareType;
    }
  }

  /**
   * Decides which children hold limits: MIN and MAX each read a single limit from child 1, while
   * MIN_MAX reads the minimum from child 1 and the maximum from child 2.
   */
  public static enum ValidationType {
    MIN, MAX, MIN_MAX;
  }
  private final ValidationType validationType;
  private final ValidationMessageType messageType;
  private final InclusionType inclusionType;
  private final ValidationTypeFunction validationTypeFunction;
  /**
   * Defaults to true and applies only to the actual value; the limits are always read with null
   * not tolerated.
   */
  private boolean ignoreNullValue = true;

  public RangeValidationFormulaModel() {
    this(ValidationType.MIN_MAX, ValidationMessageType.ERROR, InclusionType.INCLUDE_ALL);
  }

  public RangeValidationFormulaModel(final ValidationType compareType) {
    this(compareType, ValidationMessageType.ERROR, InclusionType.INCLUDE_ALL);
  }

  public RangeValidationFormulaModel(final ValidationMessageType messageType) {
    this(ValidationType.MIN_MAX, messageType, InclusionType.INCLUDE_ALL);
  }

  public RangeValidationFormulaModel(final ValidationType validationType, final ValidationMessageType messageType,
      final InclusionType inclusionType) {
    this(validationType, null, messageType, inclusionType, true);
  }

  /**
   * The validation type is taken from the function, so the function must not be null here.
   */
  public RangeValidationFormulaModel(final ValidationTypeFunction validationTypeFunction,
      final ValidationMessageType messageType, final InclusionType inclusionType) {
    this(validationTypeFunction.getValidationType(), validationTypeFunction, messageType, inclusionType, true);
  }

  /**
   * @param validationType
   *          describes which compares are executed, both or only the minimum or
   *          maximum.
   * @param validationTypeFunction
   *          optional function applied to the minimum and maximum values before
   *          comparing, may be null.
   * @param messageType
   *          message type used on a failure.
   * @param inclusionType
   *          describes whether the minimum and maximum are included.
   * @param ignoreNullValue
   *          whether a null actual value skips the validation.
   */
  public RangeValidationFormulaModel(final ValidationType validationType, final ValidationTypeFunction validationTypeFunction,
      final ValidationMessageType messageType, final InclusionType inclusionType, final boolean ignoreNullValue) {
    super();
    this.validationType = validationType;
    this.validationTypeFunction = validationTypeFunction;
    this.messageType = messageType;
    this.inclusionType = inclusionType;
    this.ignoreNullValue = ignoreNullValue;
  }

  /**
   * A negative index means the limit is not checked, and it yields null without touching the
   * children. A null value yields null only when ignoreNullValue is set and otherwise fails. A
   * non-Comparable value always fails.
   */
  private Comparable getComparableValue(final int index, final boolean ignoreNullValue, final SuperValueModel valueModel) throws FormulaException {
    if (index < 0) {
      return null;
    }

    final Object compareValue = this.getChildren().get(index).calculate(valueModel);
    if (compareValue == null) {
      if (Log.isDebugEnabled(this)) {
        Log.debug(this, "Value " + index + " is null");
      }
      if (ignoreNullValue) {
        return null;
      }
      throw new FormulaException(new NullValueFormulaError(this, valueModel, this.getChildren().get(index)));
    } else if (!(compareValue instanceof Comparable)) {
      if (Log.isDebugEnabled(this)) {
        Log.debug(this, "Value " + index + " is not comparable");
      }
      throw new FormulaException(new TypeCastFormulaError(this, compareValue, Comparable.class));
    }
    return (Comparable) compareValue;
  }

  @Override
  public Object calculate(final SuperValueModel valueModel) throws FormulaException {
    // A failed check surfaces only as a FormulaException, so the returned value is always TRUE.
    this.calculateCompares(valueModel);
    return Boolean.TRUE;
  }

  /**
   * Return index of max value.
   * 
   * @return index of maximum value, or -1 if no maximum is checked.
   */
  protected int getMaxValueIndex() {
    // MIN has no maximum child; MAX keeps its only limit at index 1, directly after the actual
    // value.
    if (this.validationType.equals(ValidationType.MIN)) {
      return -1;
    }
    if (this.validationType.equals(ValidationType.MAX)) {
      return 1;
    }
    return 2;
  }

  /**
   * Return index of minimum value.
   * 
   * @return index of minimum value, or -1 if no minimum is checked.
   */
  protected int getMinValueIndex() {
    // MIN and MIN_MAX both read the minimum from child 1.
    if (this.validationType.equals(ValidationType.MIN)) {
      return 1;
    }
    if (this.validationType.equals(ValidationType.MAX)) {
      return -1;
    }
    return 1;
  }

  /**
   * Return index of actual value.
   * 
   * @return index of actual value.
   */
  protected int getActualValueIndex() {
    return 0;
  }

  /**
   * @return the validationType
   */
  public ValidationType getValidationType() {
    return this.validationType;
  }

  /**
   * @return the messageType
   */
  public ValidationMessageType getMessageType() {
    return this.messageType;
  }

  /**
   * @return the inclusionType
   */
  public InclusionType getInclusionType() {
    return this.inclusionType;
  }

  /**
   * @return the ignoreNullValue
   */
  public boolean isIgnoreNullValue() {
    return this.ignoreNullValue;
  }

  /**
   * @param ignoreNullValue
   *          the ignoreNullValue to set
   */
  public void setIgnoreNullValue(final boolean ignoreNullValue) {
    this.ignoreNullValue = ignoreNullValue;
  }

  /**
   * Helper method to calculate the compares.<br>
   * The default behavior is to do the comparisons and collect them.<br>
   * 
   * @param valueModel
   * @return a Collection of all comparisons done, empty if a null actual value
   *         is ignored.
   * @throws FormulaException
   *           thrown when a value is invalid or a comparison fails.
   */
  @Override
  public Collection<Comparison> calculateCompares(final SuperValueModel valueModel) throws FormulaException {
    final Collection<Comparison> comparisons = new HashSet<Comparison>();
    final int actualIndex = this.getActualValueIndex();
    final int minValueIndex = this.getMinValueIndex();
    final int maxValueIndex = this.getMaxValueIndex();

    Comparable actualValue = this.getComparableValue(actualIndex, this.ignoreNullValue, valueModel);
    if (this.ignoreNullValue && actualValue == null) {
      return comparisons;
    }

    // Limits are read with null not ignored, so a checked limit that evaluates to null fails even
    // when a null actual value is tolerated.
    final Comparable minValue = this.getComparableValue(minValueIndex, false, valueModel);
    // The function adjusts only the limits used in the comparison. Errors and recorded comparisons
    // keep the unadjusted minValue and maxValue.
    final Comparable compareMinValue = this.validationTypeFunction == null ? minValue : this.validationTypeFunction.min(minValue,
        this.formulaFactory.getMathContext());
    final Comparable maxValue = this.getComparableValue(maxValueIndex, false, valueModel);
    final Comparable compareMaxValue = this.validationTypeFunction == null ? maxValue : this.validationTypeFunction.max(maxValue,
        this.formulaFactory.getMathContext());

    // align the scale of the actual value with the largest scale of the limits
    // before comparing
    if (compareMinValue != null && compareMinValue instanceof BigDecimal ||
        compareMaxValue != null && compareMaxValue instanceof BigDecimal) {

      // Once a limit is a BigDecimal, the actual value must be one too before its scale can be
      // aligned.
      if (!(actualValue instanceof BigDecimal)) {
        throw new FormulaException(new TypeCastFormulaError(this, actualValue, BigDecimal.class));
      }

      // The actual value takes the largest limit scale, starting from zero, and is rounded or
      // padded with the factory's rounding mode. With limits 1.5 and 10.00 the scale is 2, so
      // under HALF_UP 3.456 becomes 3.46, and 10.004 becomes 10.00 and passes an inclusive
      // maximum.
      int actualValueScale = 0;
      if (compareMinValue != null && ((BigDecimal) compareMinValue).scale() > actualValueScale) {
        actualValueScale = ((BigDecimal) compareMinValue).scale();
      }
      if (compareMaxValue != null && ((BigDecimal) compareMaxValue).scale() > actualValueScale) {
        actualValueScale = ((BigDecimal) compareMaxValue).scale();
      }

      actualValue = ((BigDecimal) actualValue).setScale(actualValueScale, this.formulaFactory.getMathContext().getRoundingMode());
    }

    final String validatedPropertyName = this.getValidatedPropertyName(valueModel);

    // The minimum is checked first, so when both limits fail only the minimum failure is reported.
    // The error carries the failing comparison plus both limits for the message.
    if (compareMinValue != null && !this.inclusionType.minCompareType.check(actualValue.compareTo(compareMinValue))) {
      if (Log.isDebugEnabled(this)) {
        Log.debug(this, "Minimum check failed:" + actualValue + this.inclusionType.minCompareType.getOperator() + compareMinValue);
      }
      throw new FormulaException(new ValidationFormulaError(this, new Comparison(validatedPropertyName, actualValue,
          this.inclusionType.minCompareType, minValue), new Comparison(null, null, this.inclusionType.minCompareType, minValue),
          new Comparison(null, null, this.inclusionType.maxCompareType, maxValue), this.messageType));
    } else if (compareMaxValue != null && !this.inclusionType.maxCompareType.check(actualValue.compareTo(compareMaxValue))) {
      if (Log.isDebugEnabled(this)) {
        Log.debug(this, "Maximum check failed:" + actualValue + this.inclusionType.maxCompareType.getOperator() + compareMaxValue);
      }
      throw new FormulaException(new ValidationFormulaError(this, new Comparison(validatedPropertyName, actualValue,
          this.inclusionType.maxCompareType, maxValue), new Comparison(null, null, this.inclusionType.minCompareType, minValue),
          new Comparison(null, null, this.inclusionType.maxCompareType, maxValue), this.messageType));
    } else if (comparisons != null) {
      // Only the checks actually performed are recorded, so MIN or MAX yields a single comparison.
      if (compareMinValue != null) {
        comparisons.add(new Comparison(validatedPropertyName, actualValue, this.inclusionType.minCompareType, minValue));
      }
      if (compareMaxValue != null) {
        comparisons.add(new Comparison(validatedPropertyName, actualValue, this.inclusionType.maxCompareType, maxValue));
      }
    }

    return comparisons;
  }

  /**
   * Find the property formula model of the actual value and return its applied
   * property name.<br>
   * If no property formula model is found null is returned.
   * 
   * @param superValueModel
   * @return the applied property name or null.
   */
  @Override
  public String getValidatedPropertyName(final SuperValueModel superValueModel) {
    // The property name is searched only under the actual value child, never under the limits.
    final PropertyFormulaModel child = RangeValidationFormulaModel.getPropertyFormulaModelChild(this.getChildren().get(this.getActualValueIndex()));
    return child != null ? child.getAppliedPropertyName(superValueModel) : null;
  }

  /**
   * Depth-first search for the first PropertyFormulaModel in the given model
   * and its descendants.
   * 
   * @param parent
   * @return the first PropertyFormulaModel found, or null.
   */
  private static PropertyFormulaModel getPropertyFormulaModelChild(final FormulaModel parent) {
    if (parent instanceof PropertyFormulaModel) {
      return (PropertyFormulaModel) parent;
    }
    // Children are searched in order, so the first property model in depth-first order wins even
    // if a later child holds another.
    for (final FormulaModel child : parent.getChildren()) {
      final PropertyFormulaModel foundInChild = RangeValidationFormulaModel.getPropertyFormulaModelChild(child);
      if (foundInChild != null) {
        return foundInChild;
      }
    }
    return null;
  }
}
