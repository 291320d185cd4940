/*
 * Looks up a value in a LookupTable, keyed by properties, constants or a default-group marker, and
 * also depends on extra function property names. Calculation first checks that sources are
 * initialized and marks the needed nested property sources as used. It then hands the source bean,
 * variables and variable resolver to the table. A forced registration creates one nested property
 * source per real table parameter and per function property, merging duplicates; an unforced one
 * only sets a placeholder. The lookup table must be set before calculating, registering or
 * gathering variables.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.lookup.LookupTable;
import com.jalveria.mrw.pace.formula.lookup.ValueLookup;
import com.jalveria.mrw.pace.formula.supervaluemodel.NestedPropertySource;
import com.jalveria.mrw.pace.formula.supervaluemodel.PlaceHolderSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class ValueLookupFormulaModel extends AbstractFormulaModelTreeLeaf {

	/**
	 * Set through setLookupTable after construction. Its parameter count bounds every loop over
	 * properties, so properties needs at least that many entries.
	 */
	private LookupTable lookupTable;

	// is either value lookup in lookup table
	// or is nested property of bean.
	private List<String> properties;

	/**
	 * Extra property names the lookup depends on; they get sources even when they are not table
	 * parameters.
	 */
	private List<String> functionPropertyNames;

	public ValueLookupFormulaModel(List<String> properties) {
		// No function properties.
		this(properties, Collections.emptyList());

	}

	public ValueLookupFormulaModel(List<String> properties, List<String> functionPropertyNames) {
		this.properties = properties;
		this.functionPropertyNames = functionPropertyNames;
	}

	@Override
	public Object calculate(SuperValueModel valueModel) throws FormulaException {
		// Sources must exist before they are touched, because touchAllNestedProperties only marks
		// existing parameter sources as used.
		assertSourcesInitialized(valueModel);

		touchAllNestedProperties(valueModel);

		return lookupTable.lookup(valueModel.getSource(), properties, functionPropertyNames, valueModel.getVariables(), getFormulaFactory().getVariableResolver());
	}

	@Override
	protected void addSourcesToSuperValueModel(SuperValueModel superValueModel, boolean force) {
		if (force) {
			// initialize nested properties

			List<String> additionalPropertyNames = new ArrayList<>(functionPropertyNames.size());

			for (String functionPropertyName : functionPropertyNames) {
				additionalPropertyNames.add(superValueModel.getAppliedPropertyName(functionPropertyName));
			}

			for (int i = 0; i < getLookupTable().getParams().size(); i++) {
				if (isRealProperty(properties.get(i))) {
					String propertyName = superValueModel.getAppliedPropertyName(properties.get(i));
					addNestedPropertySource(superValueModel, propertyName);
					additionalPropertyNames.remove(propertyName);
				}
			}

			for (String additionalPropertyName : additionalPropertyNames) {
				addNestedPropertySource(superValueModel, additionalPropertyName);
			}
		} else {
			PlaceHolderSource.getOrCreate(superValueModel, this);
		}
	}

	@Override
	protected int getNrOfSourcesGuess() {
		// An estimate only: names that appear in both lists are counted twice.
		return functionPropertyNames.size() + properties.size();
	}

	private void touchAllNestedProperties(SuperValueModel superValueModel) {
		// Same walk as the forced registration, but parameter sources are only marked used, while
		// function property sources are created if absent.
		List<String> additionalPropertyNames = new ArrayList<>(functionPropertyNames.size());

		for (String functionPropertyName : functionPropertyNames) {
			additionalPropertyNames.add(superValueModel.getAppliedPropertyName(functionPropertyName));
		}

		for (int i = 0; i < getLookupTable().getParams().size(); i++) {
			if (isRealProperty(properties.get(i))) {
				String propertyName = superValueModel.getAppliedPropertyName(properties.get(i));
				touchNestedPropertySource(superValueModel, propertyName);
				additionalPropertyNames.remove(propertyName);
			}
		}

		for (String additionalPropertyName : additionalPropertyNames) {
			addNestedPropertySource(superValueModel, additionalPropertyName);
		}
	}

	private void addNestedPropertySource(SuperValueModel valueModel, String appliedPropertyName) {
		NestedPropertySource.getOrCreate(appliedPropertyName, valueModel, this);
	}

	private void touchNestedPropertySource(SuperValueModel valueModel, String appliedPropertyName) {
		NestedPropertySource.getAndSetUsed(appliedPropertyName, valueModel);
	}

	public void setLookupTable(LookupTable lookupTable) {
		this.lookupTable = lookupTable;
	}

	public LookupTable getLookupTable() {
		return lookupTable;
	}

	@Override
	protected Set<String> gatherInfluencingVariables(Set<String> variables, boolean limitToLocal, boolean forceRenewal) {
		Set<String> result = super.gatherInfluencingVariables(variables, limitToLocal, forceRenewal);

		// Variables are searched in the raw names, before getAppliedPropertyName is applied.
		for (String functionPropertyName : functionPropertyNames) {
			result.addAll(getFormulaFactory().getVariableResolver().findVariables(functionPropertyName));
		}

		for (int i = 0; i < getLookupTable().getParams().size(); i++) {
			if (isRealProperty(properties.get(i))) {
				result.addAll(getFormulaFactory().getVariableResolver().findVariables(properties.get(i)));
			}
		}

		return result;
	}

	private boolean isRealProperty(String property) {
		// The default-group marker and constant values are not bean properties, so they get no
		// source and contribute no variables.
		return !ValueLookup.PARAM_DEFAULT_GROUP.equals(property) && !ValueLookup.isConstantValue(property);
	}

	@Override
	public String toString() {
		return new StringBuilder("ValueLookupTableFormulaModel(").append(getBeanName()).append(":").append(lookupTable.toString()).append(")").toString();
	}

	public List<String> getProperties() {
		return properties;
	}

	public List<String> getFunctionPropertyNames() {
		return functionPropertyNames;
	}
}
