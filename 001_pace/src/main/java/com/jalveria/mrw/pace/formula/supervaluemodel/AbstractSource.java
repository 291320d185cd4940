/*
 * Common base for sources registered with a SuperValueModel: it keeps the used flag, the formula
 * models that depend on the source, and the value model the source belongs to. Concrete sources
 * pass list and property change events to the protected handlers. These offer each event to every
 * attached formula model, and if any model reports a change the value model is marked dirty.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.mrw.pace.formula.model.FormulaModel;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListDataEvent;

public abstract class AbstractSource implements Source
{

    private boolean used;

    /**
     * Starts with room for one model and is trimmed after each add so its capacity matches its
     * content; duplicates are not filtered.
     */
    private ArrayList<FormulaModel> formulaModels = new ArrayList<FormulaModel>(1);

    private SuperValueModel valueModel;

    protected AbstractSource(SuperValueModel valueModel, FormulaModel formulaModel)
    {
        this.valueModel = valueModel;
        if (formulaModel != null)
        {
            addFormulaModel(formulaModel);
        }
    }

    @Override
    public boolean isUsed()
    {
        return used;
    }

    @Override
    public void setUsed(boolean used)
    {
        this.used = used;
    }

    @Override
    public Collection<FormulaModel> getFormulaModels()
    {
        // Returns the live list, so callers see later additions and removals, and changes made
        // through it reach this source.
        return formulaModels;
    }

    @Override
    public void addFormulaModel(FormulaModel formulaModel)
    {
        formulaModels.add(formulaModel);
        formulaModels.trimToSize();
    }

    @Override
    public void removeFormulaModel(FormulaModel formulaModel)
    {
        // When a model was added more than once, only its first occurrence is removed.
        formulaModels.remove(formulaModel);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isUsedByFormulaModel(FormulaModel formulaModel)
    {
        return formulaModels.contains(formulaModel);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isUsedByFormulaModel(Collection<? extends FormulaModel> formulaModels)
    {
        // Returns true as soon as one of the given models is attached; an empty collection gives
        // false.
        for (FormulaModel formulaModel : formulaModels)
        {
            if (isUsedByFormulaModel(formulaModel))
            {
                return true;
            }
        }
        return false;
    }

    public SuperValueModel getValueModel()
    {
        return valueModel;
    }

    protected void handleListDataEvent(ListDataEvent e)
    {
        boolean dirty = false;
        for (FormulaModel formulaModel : getFormulaModels())
        {
            // The non-short-circuit |= makes every model handle the event, even after one has
            // already reported a change.
            dirty |= formulaModel.handleListDataEvent(getValueModel(), this, e);
        }
        if (dirty)
        {
            getValueModel().setDirty();
        }
    }

    protected void handlePropertyChangeEvent(PropertyChangeEvent e)
    {
        boolean dirty = false;
        for (FormulaModel formulaModel : getFormulaModels())
        {
            dirty |= formulaModel.handlePropertyChangeEvent(getValueModel(), this, e);
        }
        // Unlike the list-event path, setDirty is skipped here when the value model is already
        // dirty.
        if (dirty && !getValueModel().isDirty())
        {
            getValueModel().setDirty();
        }
    }

}
