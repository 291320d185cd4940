package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.supervaluemodel.ListSubFormulaSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.NestedPropertySource;
import com.jalveria.mrw.pace.formula.supervaluemodel.PlaceHolderSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * This function collects a property sourcobject from the model and calls a sub formula with this property object 
 * as the sourceobject in SuperValueModel. This enables subformulas to fetch information from property objects.
 */
public abstract class AbstractListSubFormulaModel extends AbstractFormulaModelTreeNode {

    private String subFormulaName;
    private String listPropertyName;

    /**
     * This constructor creates a new model listening to the change of the
     * given property.
     * @param listPropertyName the name of the property to listen to
     * @param subFormulaName the name of the subformula used to fetch information.
     */
    public AbstractListSubFormulaModel(String listPropertyName, String subFormulaName) {
        this.listPropertyName = listPropertyName;
        this.subFormulaName = subFormulaName;
    }

    /**
     * The list property must hold null or an ObservableList of CalculationSourceObject. With a
     * null list, the list source is marked as used so that a later assignment triggers
     * recalculation, and the subclass receives a null subformula source.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final Object calculate(SuperValueModel valueModel)
            throws FormulaException {
        assertSourcesInitialized(valueModel);
        NestedPropertySource listSource = NestedPropertySource.get(valueModel.getAppliedPropertyName(getListPropertyName()), valueModel);
        if (listSource.getValue() != null) {
        	ListSubFormulaSource subformulaSource = ListSubFormulaSource.getAndSetUsed((ObservableList<CalculationSourceObject>) listSource.getValue(), subFormulaName, valueModel);
        	return calculate(valueModel, subformulaSource);
        }
        else {
            listSource.setUsed(true);
            return calculate(valueModel, null);
        }
    }

    /** Override this function to calculate your formula.
     * @param subformula the source of the subformula, null if the list is null
     */
    protected abstract Object calculate(SuperValueModel valueModel, ListSubFormulaSource subformula)
            throws FormulaException;



    /**
     * When the list object itself is replaced, the subformula source of the old list is removed
     * and one is registered for the new list. Recalculation is requested if there was no old
     * source or the old one had been used. An event with equal old and new values changes nothing
     * and returns false.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean handlePropertyChangeEvent(SuperValueModel superValueModel,
            Source source, PropertyChangeEvent e) {
        if (source instanceof NestedPropertySource) {
            if (!ObjectUtils.equals(e.getOldValue(), e.getNewValue())) {
                ListSubFormulaSource oldSubFormulaSource = removeList(superValueModel, (ObservableList<CalculationSourceObject>) e.getOldValue());
                addList(superValueModel, (ObservableList<CalculationSourceObject>) e.getNewValue(), ((NestedPropertySource)source).getNestedProperty().getPropertyName());
                if (oldSubFormulaSource == null || oldSubFormulaSource.isUsed()) {
                    return true;
                }
            }
            return false;
        }
        else {
            return super.handlePropertyChangeEvent(superValueModel, source, e);
        }
    }

    /**
     * When forced, the list source is registered. A subformula source is added only if the current
     * value is observable; otherwise just a placeholder source is created.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void addSourcesToSuperValueModel(SuperValueModel valueModel, boolean force) {
        if (force) {
            NestedPropertySource listSource = NestedPropertySource.getOrCreate(valueModel.getAppliedPropertyName(getListPropertyName()), valueModel, this, false);
            // The collection must be observable
            if (listSource.getValue() instanceof ObservableList<?>) {
                addList(valueModel, (ObservableList<CalculationSourceObject>) listSource.getValue(),
                        listSource.getNestedPropertyName());
            }
        }
        else {
            PlaceHolderSource.getOrCreate(valueModel, this);
        }
    }

    /**
     * This matches the list source plus one subformula source registered in forced mode.
     */
    @Override
    protected int getNrOfSourcesGuess() {
        return 2;
    }


    protected ListSubFormulaSource removeList (SuperValueModel superValueModel, ObservableList<? extends CalculationSourceObject> sourceObject) {
         return ListSubFormulaSource.getAndRemove(sourceObject, subFormulaName, superValueModel, this);
    }

    /**
     * A null list gets no subformula source. The null value is still tracked through the list
     * source.
     */
    protected void addList (SuperValueModel superValueModel, ObservableList<? extends CalculationSourceObject> sourceObject, String accessPropertyName) {
        if (sourceObject == null) {
            return;
        }
        ListSubFormulaSource.getOrCreate(sourceObject, subFormulaName, accessPropertyName, superValueModel, this);
    }

    /**
     * Variables named in the list property are always added. Unless limitToLocal is set, the
     * named subformula's variables are added too, renewed first when forceRenewal is set. The subformula
     * name must be present in the factory's formula map.
     */
    @Override
    protected Set<String> gatherInfluencingVariables(Set<String> influencingVariables, boolean limitToLocal, boolean forceRenewal) {
        Set<String> variableSet = super.gatherInfluencingVariables(influencingVariables, limitToLocal, forceRenewal);
        variableSet.addAll(getFormulaFactory().getVariableResolver().findVariables(getListPropertyName()));
        if (!limitToLocal) {
            if (forceRenewal) {
                variableSet.addAll(getFormulaFactory().getFormulaModelMap().get(subFormulaName).renewInfluenceVariables());
            }
            else {
                variableSet.addAll(getFormulaFactory().getFormulaModelMap().get(subFormulaName).getInfluencingVariables());
            }
        }
        return variableSet;
    }

    /**
     * When limitToLocal is not set, the same set is passed on to the named subformula.
     */
    @Override
    public void setInfluencingVariables(Set<String> influencingVariables, boolean limitToLocal) {
        super.setInfluencingVariables(influencingVariables, limitToLocal);
        if (!limitToLocal) {
            getFormulaFactory().getFormulaModelMap().get(subFormulaName).setInfluencingVariables(influencingVariables, limitToLocal);
        }
    }

    /**
     * Get the name of the list to listen to.
     */
    public String getListPropertyName() {
        return listPropertyName;
    }

    /**
     * Get the name of sub formula used to fetch information.
     */
    public String getSubFormulaName() {
        return subFormulaName;
    }
}
