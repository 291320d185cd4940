/*
 * Variant of ListSubFormulaSource that leaves each list element's value model empty until
 * getValueModel(index) asks for it, then creates it with the superclass logic and stores it at
 * that index. Unloaded slots hold null, so removal skips them, and addSourcePropertyNames derives
 * used ranges from the runs of filled slots. The static _2 methods find, create, share and release
 * these sources by list identity and sub-formula name, and the raw-typed methods forward to them.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;
import java.util.Collection;

/**
 * ListSubFormulaSource whose ValueModels are created lazily when
 * getValueModel(int) is called.
 */
public class LazyLoadingListSubFormulaSource extends ListSubFormulaSource
{

    private LazyLoadingListSubFormulaSource(ObservableList<? extends CalculationSourceObject> list,
            String subFormulaName, String accessPropertyName, SuperValueModel valueModel, FormulaModel formulaModel)
    {
        super(list, subFormulaName, accessPropertyName, valueModel, formulaModel);
    }

    /** {@inheritDoc} */
    @Override
    protected ValueModel createValueModel(CalculationSourceObject child)
    {
        // do nothing, value models are being lazily created
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected void removeValueModel(ValueModel valueModel)
    {
        // Slots that were never loaded still hold null, so only models that were created are
        // passed on for removal.
        if (valueModel != null)
        {
            super.removeValueModel(valueModel);
        }
    }

    /** {@inheritDoc} */
    @Override
    public ValueModel getValueModel(int index)
    {
        // Calls the superclass createValueModel directly, because this class's override returns
        // null. The new model is stored at the same index, so later calls reuse it.
        ValueModel valueModel = super.getValueModel(index);
        if (valueModel == null)
        {
            valueModel = super.createValueModel(getList().get(index));
            getValueModels().set(index, valueModel);
        }
        return valueModel;
    }

    /** {@inheritDoc} */
    @Override
    public void addSourcePropertyNames(Collection<? super String> sourceProperties)
    {
        // Ranges are derived only when none are recorded yet; otherwise the recorded ones are kept
        // as they are.
        if (getUsedRanges() == null)
        {
            // we have no loaded ranges so lets figure out what in this we need to load
            Integer firstValueModelIndex = null;
            // firstValueModelIndex is null before any model is seen, -1 after a run has been
            // closed, and otherwise the start of the open run; lastValueModelIndex is the latest
            // filled slot.
            Integer lastValueModelIndex = null;
            int currentIndex = 0;
            for (ValueModel valueModel : getValueModels())
            {
                if (valueModel != null)
                {
                    if (firstValueModelIndex == null || firstValueModelIndex == -1)
                    {
                        firstValueModelIndex = currentIndex;
                    }
                    lastValueModelIndex = currentIndex;
                }
                else
                {
                    // A null slot closes the open run as a half-open range from its start to one
                    // past its last filled slot, e.g. [vm, vm, null] adds (0, 2).
                    if (firstValueModelIndex != null && firstValueModelIndex != -1)
                    {
                        addUsedRange(firstValueModelIndex, lastValueModelIndex + 1);

                        firstValueModelIndex = -1;
                    }
                }
                currentIndex++;
            }
            // A run reaching the end of the list is closed too, e.g. [vm, null, vm] adds (2, 3).
            if (firstValueModelIndex != null && firstValueModelIndex != -1)
            {
                addUsedRange(firstValueModelIndex, lastValueModelIndex + 1);
            }
            // the list may be all null values
            if (firstValueModelIndex == null)
            {
                // Adds the empty range (size, size): (4, 4) for four null slots, or (0, 0) for an
                // empty list.
                int listSize = getValueModels().size();
                addUsedRange(listSize, listSize);
            }
        }
        super.addSourcePropertyNames(sourceProperties);
    }

    /**
     * A new source is registered together with the given formula model; an existing one gains the
     * model and is flagged used.
     */
    public static LazyLoadingListSubFormulaSource getOrCreate_2(ObservableList<? extends CalculationSourceObject> sourceList,
            String subFormulaName, String accessPropertyName, SuperValueModel valueModel, FormulaModel formulaModel)
    {
        LazyLoadingListSubFormulaSource source = get_2(sourceList, subFormulaName, valueModel);
        if (source == null)
        {
            source = new LazyLoadingListSubFormulaSource(sourceList, subFormulaName, accessPropertyName, valueModel,
                    formulaModel);
            valueModel.addSource(source);
        }
        else
        {
            source.addFormulaModel(formulaModel);
            source.setUsed(true);
        }
        return source;
    }

    public static LazyLoadingListSubFormulaSource getAndRemove_2(ObservableList<? extends CalculationSourceObject> sourceList,
            String subFormulaName, SuperValueModel valueModel, FormulaModel formulaModel)
    {
        LazyLoadingListSubFormulaSource source = get_2(sourceList, subFormulaName, valueModel);
        if (source != null)
        {
            source.removeFormulaModel(formulaModel);
            // The source is dropped from the value model once its last formula model is removed,
            // but it is still returned.
            if (source.getFormulaModels().isEmpty())
            {
                valueModel.removeSource(source);
            }
        }
        return source;
    }

    public static LazyLoadingListSubFormulaSource get_2(ObservableList<? extends CalculationSourceObject> sourceList,
            String subFormulaName, SuperValueModel valueModel)
    {
        ArrayList<Source> sources = valueModel.getSources();
        if (sources == null)
        {
            return null;
        }
        for (Source source : sources)
        {
            // The list is matched by identity, not equals, and the source's sub-formula name must
            // equal the given one; the first match is returned.
            if (source instanceof LazyLoadingListSubFormulaSource
                    && ((LazyLoadingListSubFormulaSource) source).getList() == sourceList
                    && ((LazyLoadingListSubFormulaSource) source).getSubFormulaName().equals(subFormulaName))
            {
                return (LazyLoadingListSubFormulaSource) source;
            }
        }
        return null;
    }

    public static LazyLoadingListSubFormulaSource getAndSetUsed_2(
            ObservableList<? extends CalculationSourceObject> sourceList, String subFormulaName, SuperValueModel valueModel)
    {
        LazyLoadingListSubFormulaSource source = get_2(sourceList, subFormulaName, valueModel);
        if (source != null)
        {
            source.setUsed(true);
        }
        return source;
    }

    /**
     * Raw-typed entry points that return ListSubFormulaSource; each forwards to its _2
     * counterpart, so only lazy-loading sources are found, created or released.
     */
    public static ListSubFormulaSource getAndRemove(ObservableList sourceList, String subFormulaName,
            SuperValueModel valueModel, FormulaModel formulaModel)
    {
        return getAndRemove_2(sourceList, subFormulaName, valueModel, formulaModel);
    }

    public static ListSubFormulaSource getAndSetUsed(ObservableList sourceList, String subFormulaName,
            SuperValueModel valueModel)
    {
        return getAndSetUsed_2(sourceList, subFormulaName, valueModel);
    }

    public static ListSubFormulaSource get(ObservableList sourceList, String subFormulaName, SuperValueModel valueModel)
    {
        return get_2(sourceList, subFormulaName, valueModel);
    }

    public static ListSubFormulaSource getOrCreate(ObservableList sourceList, String subFormulaName,
            String accessPropertyName, SuperValueModel valueModel, FormulaModel formulaModel)
    {
        return getOrCreate_2(sourceList, subFormulaName, accessPropertyName, valueModel, formulaModel);
    }

}
