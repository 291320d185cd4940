/*
 * Yields the size of a list-valued property as a BigDecimal and keeps that size in step with
 * changes. addSourcesToSuperValueModel registers either a placeholder, or a nested property source
 * plus a list source when the property holds an ObservableList. calculate then reads the size
 * through these sources. When the property's value is replaced, handlePropertyChangeEvent swaps
 * the list source, and handleListDataEvent reacts only to additions and removals.
 */
package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.ListSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.NestedPropertySource;
import com.jalveria.mrw.pace.formula.supervaluemodel.PlaceHolderSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.util.Set;

import javax.swing.event.ListDataEvent;

import org.apache.commons.lang.ObjectUtils;

public class ListSizeFormulaModel extends AbstractFormulaModelTreeLeaf
{
	private final String listPropertyName;

	public ListSizeFormulaModel(String listPropertyName)
	{
		this.listPropertyName = listPropertyName;
	}

	public String getListPropertyName()
	{
		return listPropertyName;
	}

	@SuppressWarnings("unchecked")
	public Object calculate(SuperValueModel valueModel) throws FormulaException
	{
		assertSourcesInitialized(valueModel);

		String appliedListPropertyName = valueModel.getAppliedPropertyName(getListPropertyName());

		NestedPropertySource nestedPropertySource = NestedPropertySource.getAndSetUsed(appliedListPropertyName, valueModel);

		// Only an ObservableList yields a size; any other value, including null, ends in the
		// NullValueFormulaError below.
		if(nestedPropertySource.getValue() instanceof ObservableList)
		{
			ListSource<Object> source = ListSource.getAndSetUsed((ObservableList<Object>) (nestedPropertySource.getValue()), valueModel);

			// A missing list source also falls through to the error; a list of 3 elements returns
			// BigDecimal 3.
			if(source != null)
				return new BigDecimal(source.getList().size());
		}
		else
		{
			// nestedPropertySource is used anyway
			nestedPropertySource.setUsed(true);
		}

		throw new FormulaException(new NullValueFormulaError(this, appliedListPropertyName));
	}

	@SuppressWarnings("unchecked")
	protected void addSourcesToSuperValueModel(SuperValueModel superValueModel, boolean force)
	{
		// Without force only a placeholder is registered; the property and list sources are
		// created on the forced path.
		if(force)
		{
			NestedPropertySource source = NestedPropertySource.getOrCreate(superValueModel.getAppliedPropertyName(getListPropertyName()), superValueModel, this);

			if(source.getValue() instanceof ObservableList)
				addList(superValueModel, (ObservableList<Object>) source.getValue(), source.getNestedPropertyName());
		}
		else
		{
			PlaceHolderSource.getOrCreate(superValueModel, this);
		}
	}

	/**
	 * One nested property source plus one list source.
	 */
	protected int getNrOfSourcesGuess()
	{
		return 2;
	}

	public boolean handlePropertyChangeEvent(SuperValueModel superValueModel, Source source, PropertyChangeEvent e)
	{
		// Only a real value change on the property source matters; other sources, or equal old and
		// new values, return false.
		if(source instanceof NestedPropertySource && !ObjectUtils.equals(e.getOldValue(), e.getNewValue()))
		{
			// Replace list if necessary
			Source oldSubFormulaSource = removeList(superValueModel,
					e.getOldValue() instanceof ObservableList ? (ObservableList<Object>) (e.getOldValue()) : null);

			if(e.getNewValue() instanceof ObservableList)
				addList(superValueModel, (ObservableList<Object>) (e.getNewValue()),
						((NestedPropertySource) source).getNestedProperty().getPropertyName());

			// Let superValueModel know that is should evaluate this ListSizeFormulaModel
			if (oldSubFormulaSource == null || oldSubFormulaSource.isUsed())
				return true;
		}

		return false;
	}

	public boolean handleListDataEvent(SuperValueModel superValueModel, Source listSource, ListDataEvent e)
	{
		// A contents-changed event leaves the size as it was, so only interval additions and
		// removals reach the inherited handling.
		if (ListDataEvent.INTERVAL_ADDED == e.getType() || ListDataEvent.INTERVAL_REMOVED == e.getType())
		{
			return super.handleListDataEvent(superValueModel, listSource, e);
		}

		return false;
	}

	@Override
	protected Set<String> gatherInfluencingVariables(Set<String> variables, boolean limitToLocal, boolean forceRenewal)
	{
		Set<String> result = super.gatherInfluencingVariables(variables, limitToLocal, forceRenewal);

		// Variables named in the list property name are added to those the superclass gathers.
		result.addAll(getFormulaFactory().getVariableResolver().findVariables(getListPropertyName()));

		return result;
	}

	/**
	 * The list may be null when the old property value was not an ObservableList.
	 */
	private ListSource<Object> removeList(SuperValueModel superValueModel, ObservableList<Object> sourceObject)
	{
		return ListSource.getAndRemove(sourceObject, superValueModel, this);
	}

	private void addList(SuperValueModel superValueModel, ObservableList<Object> sourceObject, String accessPropertyName)
	{
		ListSource.getOrCreate(sourceObject, accessPropertyName, superValueModel, this);
	}
}
