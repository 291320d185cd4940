package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.DirtySubFormulaFormulaError;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.NestedPropertySource;
import com.jalveria.mrw.pace.formula.supervaluemodel.PlaceHolderSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SubFormulaSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Calculate another named formula.<br>
 * No children are expected, the property value will be passed to the
 * sub formula as only Source.<br>
 * <br>
 * This FormulaModel is calculated directly from the {@link SuperValueModel}.<br>
 * <br>
 * <h2>Children and variables:</h2>
 * <br>
 * <em>Total number of children and variables:</em> <em>none</em> <br>
 */
public class SubFormulaModel extends AbstractFormulaModelTreeLeaf {
  /**
   * Null when built with only a formula name; the sub formula then runs on the value model's own
   * source.
   */
  private String propertyName;
  private String formulaName;
  private Map<String, String> additionalVariables;

  public SubFormulaModel(final String formulaName) {
    this.formulaName = formulaName;
  }

  /**
   * 
   * Constructor which takes a formulaName to execute and afterwards the
   * property name whose value should be passed to the other FormulaModel.
   * 
   * @param formulaName
   *          the formulaName to execute.
   * @param propertyName
   *          the property name to pass its value
   */
  public SubFormulaModel(final String formulaName, final String propertyName) {
    this.propertyName = propertyName;
    this.formulaName = formulaName;
  }

  /**
   * Constructor which takes a formula to execute and afterwards the property
   * name whose value should be passed to the other FormulaModel.
   * 
   * @param formulaName
   * @param propertyName
   * @param additionalVariables
   */
  public SubFormulaModel(final String formulaName, final String propertyName, final Map<String, String> additionalVariables) {
    this.propertyName = propertyName;
    this.formulaName = formulaName;
    this.additionalVariables = additionalVariables;
  }

  @Override
  public Object calculate(final SuperValueModel valueModel) throws FormulaException {
    this.assertSourcesInitialized(valueModel);

    // A null or empty applied property name selects the value model's own source as the sub
    // formula input.
    final String appliedPropertyName = valueModel.getAppliedPropertyName(this.getPropertyName());
    SubFormulaSource subFormulaSource = null;
    if (!StringUtils.isEmpty(appliedPropertyName)) {
      final NestedPropertySource nestedPropertySource = NestedPropertySource.get(this.applyVariables(this.getPropertyName(), valueModel),
          valueModel);
      // When the property holds null, only the nested source is marked used, and the call ends in
      // a null value error below.
      if (nestedPropertySource.getValue() != null) {
        subFormulaSource = SubFormulaSource.getAndSetUsed((CalculationSourceObject) nestedPropertySource.getValue(), this.formulaName,
            valueModel);
      } else {
        nestedPropertySource.setUsed(true);
      }
    } else {
      subFormulaSource = SubFormulaSource.getAndSetUsed(valueModel.getSource(), this.formulaName, valueModel);
    }

    // The sub formula must be calculated first. If it is still dirty afterwards it cannot supply a
    // value, and the call fails.
    if (subFormulaSource != null) {
      // make sure this subFormulaSource is calculated
      this.getFormulaFactory().assureCalculated(subFormulaSource.getSubFormulaValueModel());
      if (subFormulaSource.getSubFormulaValueModel().isDirty()) {
        throw new FormulaException(new DirtySubFormulaFormulaError(this, subFormulaSource.getSubFormulaValueModel()));
      }
      return subFormulaSource.getValue();
    } else {
      throw new FormulaException(new NullValueFormulaError(this, Collections.singleton(appliedPropertyName)));
    }
  }

  @Override
  protected void addSourcesToSuperValueModel(final SuperValueModel valueModel, final boolean force) {
    // Without force only a placeholder source is registered, and no sub formula source is created.
    if (force) {
      // add as usual
      final String appliedPropertyName = valueModel.getAppliedPropertyName(this.getPropertyName());
      if (!StringUtils.isEmpty(appliedPropertyName)) {
        final NestedPropertySource source = NestedPropertySource.getOrCreate(this.applyVariables(this.getPropertyName(), valueModel),
            valueModel, this, false);
        // The nested property value is the object the sub formula runs on; a null value adds
        // nothing, because addValueModel skips null.
        this.addValueModel(valueModel, (CalculationSourceObject) source.getValue(), source.getNestedProperty().getPropertyName());
      } else {
        // if we have not property used as key, directly place the source of the
        // VM
        this.addValueModel(valueModel, valueModel.getSource(), null);
      }
    } else {
      // add a placeholder
      PlaceHolderSource.getOrCreate(valueModel, this);
    }
  }

  @Override
  protected int getNrOfSourcesGuess() {
    // One source for the sub formula alone, two when a nested property source is also needed.
    return StringUtils.isEmpty(this.getPropertyName()) ? 1 : 2;
  }

  @Override
  public boolean handlePropertyChangeEvent(final SuperValueModel superValueModel, final Source source, final PropertyChangeEvent e) {
    boolean calculationNeeded = false;
    if (source instanceof NestedPropertySource) {

      // Equal old and new values need neither re-registration nor recalculation.
      if (!ObjectUtils.equals(e.getOldValue(), e.getNewValue())) {
        // the value of the property has changed, remove the entry from the
        // property of the old subFormulaSource and place it in the property of
        // the new subformulaSource
        final Source oldSubFormulaSource = this.removeValueModel(superValueModel, (CalculationSourceObject) e.getOldValue());
        this.addValueModel(superValueModel, (CalculationSourceObject) e.getNewValue(), ((NestedPropertySource) source).getNestedProperty()
            .getPropertyName());

        // recalc only if there was no old subFormulaSource or if it was or is
        // used
        if (oldSubFormulaSource == null) {
          calculationNeeded = true;
        } else {
          if (oldSubFormulaSource.isUsed()) {
            calculationNeeded = true;
          }
        }
      }
    } else if (source instanceof SubFormulaSource && source.isUsed()) {
      // handle property changes if the property in subFormulaSource changed
      // dirty state
      if ("dirty".equals(e.getPropertyName())) {
        calculationNeeded = true;
      }
    }

    return calculationNeeded;
  }

  /**
   * Remove the ValueModel associated with the given key (& indirectly the
   * variables) from the subFormulaSource given by {@link #formulaName}.
   * 
   * @param superValueModel
   * @param sourceObject
   * @return the SubFormulaSource which was removed or null if it wasn't removed
   */
  private SubFormulaSource removeValueModel(final SuperValueModel superValueModel, final CalculationSourceObject sourceObject) {
    if (sourceObject == null) {
      return null;
    }
    return SubFormulaSource.getAndRemove(sourceObject, this.formulaName, superValueModel, this);
  }

  /**
   * Add the ValueModel associated with the given key (& indirectly the
   * variables) to the subFormulaSource given by {@link #formulaName}.
   * 
   * @param superValueModel
   * @param sourceObject
   * @param accessPropertyName
   */
  private void addValueModel(final SuperValueModel superValueModel, final CalculationSourceObject sourceObject,
      final String accessPropertyName) {
    if (sourceObject == null) {
      return;
    }

    // The overload chosen decides whether the extra variables reach the sub formula source.
    if (this.additionalVariables != null) {
      SubFormulaSource.getOrCreate(sourceObject, this.formulaName, accessPropertyName, this.additionalVariables, superValueModel, this);
    } else {
      SubFormulaSource.getOrCreate(sourceObject, this.formulaName, accessPropertyName, superValueModel, this);
    }
  }

  @Override
  protected Set<String> gatherInfluencingVariables(final Set<String> variables, final boolean limitToLocal, final boolean forceRenewal) {
    final Set<String> result = super.gatherInfluencingVariables(variables, limitToLocal, forceRenewal);
    // Variables in the property name and the keys of additionalVariables influence this model,
    // and, unless limited to local, so do those of the called formula.
    result.addAll(this.getFormulaFactory().getVariableResolver().findVariables(this.getPropertyName()));
    if (this.additionalVariables != null) {
      result.addAll(this.additionalVariables.keySet());
    }

    if (!limitToLocal) {
      if (forceRenewal) {
        // formulaName must be present in the formula model map; otherwise the lookup yields null
        // and the call fails.
        result.addAll(this.getFormulaFactory().getFormulaModelMap().get(this.formulaName).renewInfluenceVariables());
      } else {
        result.addAll(this.getFormulaFactory().getFormulaModelMap().get(this.formulaName).getInfluencingVariables());
      }
    }
    return result;
  }

  @Override
  public void setInfluencingVariables(final Set<String> influencingVariables, final boolean limitToLocal) {
    super.setInfluencingVariables(influencingVariables, limitToLocal);
    if (!limitToLocal) {
      // Unless limited to local, the called formula is given the same influencingVariables
      // argument as this model.
      this.getFormulaFactory().getFormulaModelMap().get(this.formulaName).setInfluencingVariables(influencingVariables, limitToLocal);
    }
  }

  /**
   * Returns the actual formula name to execute.
   * 
   * @return the actual formula name to execute.
   */
  public String getFormulaName() {
    return this.formulaName;
  }

  /**
   * @return the propertyName
   */
  public String getPropertyName() {
    return this.propertyName;
  }
}
