package com.jalveria.mrw.pace.formula.model;

import com.jalveria.mrw.pace.formula.FormulaException;
import com.jalveria.mrw.pace.formula.error.NullValueFormulaError;
import com.jalveria.mrw.pace.formula.error.OutOfBoundsFormulaError;
import com.jalveria.mrw.pace.formula.supervaluemodel.NestedPropertyOnListSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.NestedPropertySource;
import com.jalveria.mrw.pace.formula.supervaluemodel.PlaceHolderSource;
import com.jalveria.mrw.pace.formula.supervaluemodel.Source;
import com.jalveria.mrw.pace.formula.supervaluemodel.SuperValueModel;
import com.jalveria.util.Log;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.ObjectUtils;

/**
 * This class adds up all the values of a property of a list property.
 * A different value is fetched for similar children of type <T> in this list property.
 * This values are added up and the result is set as the value.
 * @param <T> The object type of the property to add up
 */
public abstract class AbstractSumListPropertyFormulaModel<T extends Object> extends AbstractFormulaModelTreeNode {

    private String listPropertyName;
    private String subPropertyName;
    private boolean ignoreNullValues;

    /**
     * This constructor creates a new model listening to the change of the
     * given property.
     * @param listPropertyName the name of the property to listen to
     * @param subPropertyName the name of the sub property of a list element to add up.
     */
    public AbstractSumListPropertyFormulaModel(String listPropertyName,
            String subPropertyName) {
        this(listPropertyName,subPropertyName, false);
    }

    /**
     * This constructor creates a new model listening to the change of the
     * given property.
     * @param listPropertyName the name of the property to listen to
     * @param subPropertyName the name of the sub property of a list element to add up.
     * @param ignoreNullValues if true, null-values are skipped. If false, a formulaexception is thrown on a null value
     */
    public AbstractSumListPropertyFormulaModel(String listPropertyName,
            String subPropertyName, boolean ignoreNullValues) {
        this.listPropertyName = listPropertyName;
        this.subPropertyName = subPropertyName;
        this.ignoreNullValues = ignoreNullValues;
    }

    /**
     * Sums the sub-property over the half-open index range [from, to) of the list. If the list
     * value is not an ObservableList, the list source is marked as used and the start value is
     * returned.
     */
    @SuppressWarnings("unchecked")
    @Override()
    public Object calculate(SuperValueModel valueModel) throws FormulaException {
        assertSourcesInitialized(valueModel);
        NestedPropertySource listSource = NestedPropertySource.get(getAppliedListPropertyName(valueModel), valueModel);
        T result = getStartValue();
        if (listSource.getValue() instanceof ObservableList ) {
            NestedPropertyOnListSource<T> subFormulaSource = NestedPropertyOnListSource.getAndSetUsed((ObservableList<?>) listSource.getValue(), getAppliedSubPropertyName(valueModel), valueModel);
            // Without a sub-property source, nothing is summed and the start value is returned.
            if (subFormulaSource  != null) {
            	int i=0;
            	int nrOfChildren = subFormulaSource.getList().size();
                int fromIndex = getFromIndex(subFormulaSource.getList(), valueModel);
                int toIndex = getToIndex(subFormulaSource.getList(), valueModel);
                // An empty or inverted range, for example from 3 to 3 or from 4 to 2, returns the
                // start value. The range is still passed to addUsedRange before returning, and no
                // bounds check is made.
                if (fromIndex >= toIndex) {
                    subFormulaSource.addUsedRange(fromIndex, toIndex);
                	// Empty range. Nothing to do
                    return result;
                }
                // Check indexes for correctness
                if (fromIndex >= nrOfChildren) {
                	throw new FormulaException(new OutOfBoundsFormulaError(this, valueModel, getFromFormulaModel()));
                }
                if (toIndex > nrOfChildren) {
                	throw new FormulaException(new OutOfBoundsFormulaError(this, valueModel, getToFormulaModel()));
                }
                // The range is recorded only after both checks pass, so a failing range is never
                // registered.
                subFormulaSource.addUsedRange(fromIndex, toIndex);
                if (Log.isDebugEnabled(this)) {
                	Log.debug(this, "Sublist from " + fromIndex + "(incl) to " + toIndex + "(excl).");
                }
            	for (i=fromIndex; i < toIndex; i++) {
                    T value = subFormulaSource.getList().get(i);
                    // A null element raises an error naming its property path unless
                    // ignoreNullValues is set. If it is set, the element is skipped and does not
                    // reach add.
                    if (value ==  null) {
                        if ( ! ignoreNullValues) {
                            throw new FormulaException(new NullValueFormulaError(this, getSourcePropertyNames(valueModel, i)));
                        }
                    }
                    else {
                        result = add(result, value);
                    }
                }
            }
        }
        else {
            listSource.setUsed(true);
        }
        return result;
    }

    /**
     * Get the index from where on to add up.
     * The index is inclusive.
     * By default this function returns 0, but it can be overridden to change the
     * derivation of the index using the formula hierarchy.
     */
    protected int getFromIndex (ObservableList<T> nestedPropertyList, SuperValueModel valueModel) throws FormulaException {
    	// This index is inclusive. The override may throw FormulaException, which propagates out
    	// of calculate.
    	return 0;
    }

    /** Returns the formula responsible for delivering the "from"-index.
     * It is reported when the "from"-index is out of bounds.
     */
    protected FormulaModel getFromFormulaModel() {
    	// A null result means no specific formula is attached to an out-of-bounds error.
    	return null;
    }

    /** Returns the formula responsible for delivering the "to"-index.
     * It is reported when the "to"-index is out of bounds.
     */
    protected FormulaModel getToFormulaModel() {
    	return null;
    }


    /**
     * Get the index up to which to add up.
     * The index is exclusive.
     * By default this function returns the size of the list, but it can be overridden to change the
     * derivation of the index using the formula hierarchy.
     */
    protected int getToIndex (ObservableList<T> nestedPropertyList, SuperValueModel valueModel) throws FormulaException {
    	// This index is exclusive, so the default range covers the whole list.
    	return nestedPropertyList.size();
    }


    @Override
    protected void addSourcesToSuperValueModel(SuperValueModel valueModel, boolean force) {
        if (force) {
            NestedPropertySource listSource = NestedPropertySource.getOrCreate(getAppliedListPropertyName(valueModel), valueModel, this, false);
            // The collection must be observable
            if (listSource.getValue() instanceof ObservableList<?>) {
                addList(valueModel, (ObservableList<?>) listSource.getValue(),
                        listSource.getNestedPropertyName());
            }
            getAppliedSubPropertyName(valueModel);
        }
        else {
            PlaceHolderSource.getOrCreate(valueModel, this);
        }
    }

    /**
     * The list name with a "[]" suffix is the context for resolving the sub-property name. For
     * example, list items is resolved as items[].
     */
    private String getAppliedSubPropertyName(SuperValueModel valueModel) {
        // Make the sublist with the label '[]'
        return valueModel.getAppliedPropertyName(getAppliedListPropertyName(valueModel) + "[]", getSubPropertyName());
    }

    private String getAppliedListPropertyName(SuperValueModel valueModel) {
        return valueModel.getAppliedPropertyName(getListPropertyName());
    }

    @Override
    protected int getNrOfSourcesGuess() {
        return 2;
    }


    /**
     * Unlike AbstractListSubFormulaModel, events from sources that are not NestedPropertySource
     * return false and are not passed to the superclass.
     */
    @Override
    public boolean handlePropertyChangeEvent(SuperValueModel superValueModel,
            Source source, PropertyChangeEvent e) {
        if (source instanceof NestedPropertySource) {
                if (!ObjectUtils.equals(e.getOldValue(), e.getNewValue())) {
                    // The old list's source is removed before the new one is added. Recalculation
                    // follows when no old source existed or the old one had been used.
                    Source oldSubFormulaSource = removeList(superValueModel, e.getOldValue() instanceof ObservableList<?> ? (ObservableList<?>) e.getOldValue() : null);
                    addList(superValueModel, e.getNewValue() instanceof ObservableList<?> ? (ObservableList<?>) e.getNewValue() : null, ((NestedPropertySource)source).getNestedProperty().getPropertyName());
                    if (oldSubFormulaSource == null || oldSubFormulaSource.isUsed()) {
                        return true;
                    }
                }
        }
        return false;
    }

    public NestedPropertyOnListSource<T> removeList (SuperValueModel superValueModel, ObservableList<?> sourceObject) {
        return NestedPropertyOnListSource.<T>getAndRemove(sourceObject, getAppliedSubPropertyName(superValueModel), superValueModel, this);
   }

    public void addList (SuperValueModel superValueModel, ObservableList<?> sourceObject, String accessPropertyName) {
        // A null list gets no element source.
        if (sourceObject == null) {
            return;
        }
        NestedPropertyOnListSource.getOrCreate(sourceObject, getAppliedSubPropertyName(superValueModel), accessPropertyName, superValueModel, this);
    }

    /**
     * This builds a one-element set holding the path of the element at index. If the applied names
     * are orders and price, index 2 gives orders[2].price.
     */
    private Set<String> getSourcePropertyNames(SuperValueModel valueModel, int index) {
        String propertyPrefix = getAppliedListPropertyName(valueModel) + "[";
        String propertyPostfix = "]." + getAppliedSubPropertyName(valueModel);
        Set<String> result = new TreeSet<String>();
        StringBuffer nrPart = new StringBuffer(propertyPrefix);
        nrPart.setLength(propertyPrefix.length());
        nrPart.append(index).append(propertyPostfix);
        result.add(nrPart.toString());
        return result;
    }

    public String getListPropertyName() {
        return listPropertyName;
    }

    public String getSubPropertyName() {
        return subPropertyName;
    }


    /**
     * Returns if the null-values are ignored.
     */
    public boolean isIgnoreNullValues() {
        return ignoreNullValues;
    }

    @Override
    protected Set<String> gatherInfluencingVariables(Set<String> influencingVariables, boolean limitToLocal, boolean forceRenewal) {
        Set<String> variableSet = super.gatherInfluencingVariables(influencingVariables, limitToLocal, forceRenewal);
        // Both the list property name and the sub-property name may contain variables, so both are
        // scanned.
        variableSet.addAll(getFormulaFactory().getVariableResolver().findVariables(getListPropertyName()));
        variableSet.addAll(getFormulaFactory().getVariableResolver().findVariables(getSubPropertyName()));
        return variableSet;
    }

    /**
     * Add up values of same type T
     */
    abstract protected T add (T value1, T value2);

    /**
     * The start value of the sum.
     */
    abstract protected T getStartValue();

}
