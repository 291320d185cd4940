/*
 * Reads a nested property of the value model's source object, resolving the name through the value
 * model first. addSourcesToSuperValueModel registers either a placeholder or a
 * NestedPropertySource. calculate later fetches that source, marks it used, links this model to it
 * and returns its value. With ignoreInvalidPropertyName, names the variable resolver rejects get
 * no source and evaluate to null instead of failing.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.supervaluemodel.NestedPropertySource;
import com.jalveria.mrw.pace.formula.supervaluemodel.PlaceHolderSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;

import java.util.Set;

public class PropertyFormulaModel extends AbstractFormulaModelTreeLeaf
{
	private final String propertyName;

	/**
	 * When true, a property name with no source yields null rather than an
	 * IllegalArgumentException, and sources are created eagerly even without force.
	 */
	private final boolean ignoreInvalidPropertyName;

	public PropertyFormulaModel(String propertyName)
	{
		this(propertyName, false);
	}

	public PropertyFormulaModel(String propertyName, boolean ignoreInvalidPropertyName)
	{
		this.propertyName = propertyName;
		this.ignoreInvalidPropertyName = ignoreInvalidPropertyName;
	}

	public Object calculate(SuperValueModel valueModel) throws FormulaException
	{
		assertSourcesInitialized(valueModel);

		String appliedPropertyName = valueModel.getAppliedPropertyName(getPropertyName());

		NestedPropertySource source = NestedPropertySource.getAndSetUsed(appliedPropertyName, valueModel);

		// A missing source is accepted only in ignore mode, where addSourcesToSuperValueModel
		// skipped names the resolver found invalid.
		if (source == null)
		{
			if (ignoreInvalidPropertyName)
				return null;
			else
				throw new IllegalArgumentException("source == null only supported when ignoreInvalidPropertyName == true" +
					" in formula " + valueModel.getFormula().getBeanName() + " for property " + this.propertyName);
		}

		// Adding this model only when it is not yet registered means repeated evaluations add it
		// once.
		if (!source.isUsedByFormulaModel(this))
		{
			source.addFormulaModel(this);
		}

		return source.getValue();
	}

	protected void addSourcesToSuperValueModel(SuperValueModel valueModel, boolean force)
	{
		// Without force only a placeholder is registered, unless ignore mode is on; that mode
		// always takes the eager path so invalid names are screened out here.
		if(!force && !ignoreInvalidPropertyName)
		{
			PlaceHolderSource.getOrCreate(valueModel, this);
		}
		else
		{
			String appliedPropertyName = valueModel.getAppliedPropertyName(getPropertyName());

			if (!ignoreInvalidPropertyName
					|| getFormulaFactory().getVariableResolver().isValidPropertyName(appliedPropertyName, valueModel.getSource()))
			{
				NestedPropertySource source = NestedPropertySource.getOrCreate(appliedPropertyName, valueModel, this);
				if (source == null)
					throw new IllegalArgumentException("source == null only supported when ignoreInvalidPropertyName == true");
			}
		}
	}

	protected int getNrOfSourcesGuess()
	{
		return 1;
	}

	public String getAppliedPropertyName(SuperValueModel superValueModel)
	{
		return superValueModel.getAppliedPropertyName(getPropertyName());
	}

	@Override
	protected Set<String> gatherInfluencingVariables(Set<String> variables, boolean limitToLocal, boolean forceRenewal)
	{
		Set<String> result = super.gatherInfluencingVariables(variables, limitToLocal, forceRenewal);

		// Variables in the property name itself count as influences, alongside those the
		// superclass gathers.
		result.addAll(getFormulaFactory().getVariableResolver().findVariables(getPropertyName()));

		return result;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public boolean isIgnoreInvalidPropertyName()
	{
		return ignoreInvalidPropertyName;
	}

	public String toString()
	{
		return "PropertyFormulaModel(" + getBeanName() + ":" + propertyName +")";
	}
}
