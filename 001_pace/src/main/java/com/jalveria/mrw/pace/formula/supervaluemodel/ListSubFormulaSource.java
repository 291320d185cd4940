/*
 * Builds one sub-formula value model for each element of an observable list and keeps them in
 * valueModels, aligned index for index with the list. List events first update that parallel list,
 * then go to handleListDataEvent. A "dirty" change on any child value model goes to
 * handlePropertyChangeEvent. Optional used ranges limit which indices count when reporting source
 * property names and matching events. The static methods find a source by list identity and
 * sub-formula name within a SuperValueModel, sharing it between formula models and unregistering
 * it when the last one leaves.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.CalculationEngine;
import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.util.ImprovedListDataEvent;
import com.jalveria.util.Range;
import com.jgoodies.binding.list.ObservableList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.springframework.util.CollectionUtils;

public class ListSubFormulaSource extends AbstractSource implements ListDataListener, PropertyChangeListener {
    private ObservableList<? extends CalculationSourceObject> list;
    /**
     * Parallel to list: the entry at i is the sub-formula value model for list element i.
     */
    private List<ValueModel> valueModels = new ArrayList<>();
    private String subFormulaName;
    private String accessPropertyName;
    /**
     * Null or empty means every index is used; ranges are added by addUsedRange and cleared by
     * setUsed(false).
     */
    private ArrayList<Range> usedRanges;

    
    protected ListSubFormulaSource(ObservableList<? extends CalculationSourceObject> list, String subFormulaName, String accessPropertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        super(valueModel, formulaModel);
        this.list = list;
        this.subFormulaName = subFormulaName;
        this.accessPropertyName = accessPropertyName;
        // Child models for the elements already present are built before the listener is attached,
        // so the index alignment exists before the first event arrives.
        registerNewSourceList();
        list.addListDataListener(this);
    }
    
    
    protected void registerNewSourceList() {
        // Locks on this, the same monitor the event handlers use, so the parallel list is never
        // rebuilt and edited at once.
        synchronized (this) {
            for (CalculationSourceObject child : list) {
                ValueModel valueModel = createValueModel(child);
                valueModels.add(valueModel);
            }
        }
    }
    
    
    /**
     * Asks the formula factory for the sub-formula's value model on this element, using the owning
     * value model's variables. It then listens to it for dirty changes. The returned model must be
     * a JavaBean for the cast to work.
     */
    protected ValueModel createValueModel(CalculationSourceObject child) {
        ValueModel valueModel = getValueModel().getFormula().getFormulaFactory().getValueModel(subFormulaName, child, getValueModel().getVariables(), CalculationEngine.CalculationReason.SUBFORMULA_CREATION);
        ((JavaBean)valueModel).addPropertyChangeListener(this);
        return valueModel;
    }

    
    @Override
   public void addSourcePropertyNames(Collection<? super String> sourceProperties) {
        boolean hasUsedIndices = false;
        // String.valueOf turns a null name into "null[" instead of throwing.
        String propertyPrefix = new StringBuilder(String.valueOf(accessPropertyName)).append("[").toString();
        // One buffer is reused for all indices; the helper cuts it back to the prefix each time.
        StringBuffer sb = new StringBuffer(propertyPrefix);
        // Scratch set, cleared by the helper for each child; the TreeSet keeps a child's names
        // sorted.
        Set<String> subPropertyNames = new TreeSet<String>();
        for (int index = 0; index < list.size(); index++) {
            if (isIndexUsed(index)) {
                hasUsedIndices = true;
                ValueModel childValueModel = getValueModel(index);
                if (!childValueModel.isDirty()) {
                    addSourcePropertyNames(propertyPrefix, sourceProperties, sb, subPropertyNames, index, childValueModel);
                }
            }
        }
        if (!hasUsedIndices) {
            sourceProperties.add(accessPropertyName);
        }
    }
    
    
    public boolean isIndexUsed(int index) {
        if (CollectionUtils.isEmpty(usedRanges)) {
            return true;
        }
        for (Range range : usedRanges) {
            if (range.contains(index)) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * Expects sb to start with propertyPrefix. It cuts sb back to that prefix, appends the index,
     * then appends each child name after a dot. Example: prefix "items[", index 0 and names {a, b}
     * give "items[0].a" and "items[0].b".
     */
    private static void addSourcePropertyNames(String propertyPrefix, Collection<? super String> sourceProperties, StringBuffer sb, Set<String> subPropertyNames, int index, ValueModel subValueModel) {
        sb.setLength(propertyPrefix.length());
        sb.append(index).append(']');      // sb = <list>[idx]
        int currentLength = sb.length();
        subPropertyNames.clear();
        subValueModel.getSourcePropertyNames(subPropertyNames);
        if (subPropertyNames.size() > 0) {
            for (String subPropertyName : subPropertyNames) {
                sb.setLength(currentLength);
                sb.append(".").append(subPropertyName);
                sourceProperties.add(sb.toString());
            }
        } else {
            sourceProperties.add(sb.toString());
        }
    }
    
    
    /**
     * Builds the names for one index, ignoring used ranges and dirty state. An index past the end
     * of valueModels throws.
     */
    public Set<String> getSourcePropertyNames(int index) {
        String propertyPrefix = new StringBuilder(String.valueOf(accessPropertyName)).append("[").toString();
        StringBuffer sb = new StringBuffer(propertyPrefix);
        Set<String> subPropertyNames = new TreeSet<String>();
        Set<String> sourcePropertyNames = new TreeSet<String>();
        addSourcePropertyNames(propertyPrefix, sourcePropertyNames, sb, subPropertyNames, index, getValueModel(index));
        return sourcePropertyNames;
    }
    
    
    /**
     * Only CONTENTS_CHANGED events are filtered; additions and removals always match. Event
     * indices are inclusive, so the end is raised by one: event 2..4 becomes Range(2, 5) before
     * the intersection test.
     */
    public boolean matchesUsedRange(ListDataEvent e) {
        if (CollectionUtils.isEmpty(usedRanges) || (e.getType() != ListDataEvent.CONTENTS_CHANGED)) {
            return true;
        }
        Range requestRange = new Range(e.getIndex0(), e.getIndex1() + 1);
        for (Range range : usedRanges) {
            if (range.intersects(requestRange)) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * The child's position comes from indexOf on the event source, and is then tested as the
     * one-slot Range(index, index + 1).
     */
    public boolean matchesUsedRange(PropertyChangeEvent e) {
        if (CollectionUtils.isEmpty(usedRanges)) {
            return true;
        }
        int index = valueModels.indexOf(e.getSource());
        Range requestRange = new Range(index, index + 1);
        for (Range range : usedRanges) {
            if (range.intersects(requestRange)) {
                return true;
            }
        }
        return false;
    }
    
    
    @Override
   public void setUsed(boolean used) {
        super.setUsed(used);
        if (!used) {
            usedRanges = null;
        }
    }

    
    /**
     * The list is created lazily with room for one range; duplicate and overlapping ranges are all
     * kept.
     */
    public void addUsedRange(int fromIdx, int toIdx) {
        if (usedRanges == null) {
            usedRanges = new ArrayList<Range>(1);
        }
        usedRanges.add(new Range(fromIdx, toIdx));
    }
    
    
    protected ArrayList<Range> getUsedRanges() {
        return usedRanges;
    }

    
    @Override
   public void cleanupAndDisconnect() {
        if (list != null) {
            list.removeListDataListener(this);
        }
        if (valueModels != null) {
            for (ValueModel valueModel : valueModels) {
                removeValueModel(valueModel);
            }
            valueModels.clear();
        }
        list = null;
        valueModels = null;
    }

    
    /**
     * The listener is removed first, so the factory's removal cannot feed dirty events back to
     * this source.
     */
    protected void removeValueModel(ValueModel valueModel) {
        ((JavaBean)valueModel).removePropertyChangeListener(this); 
        getValueModel().getFormula().getFormulaFactory().removeValueModelIfUnused(valueModel);
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
   public void contentsChanged(ListDataEvent e) {
        // Holds the monitor so that replacing children and forwarding the event happen as one step
        // for other event handlers.
        synchronized (this) {
            // events of type 3 from an ImprovedListDataEvent are ignored
            if (!(e instanceof ImprovedListDataEvent) || (e.getType() != ImprovedListDataEvent.CONTENT_DATA_CHANGED)) {
                // index1 is inclusive. Each slot gets a fresh model for the element now at that
                // index in the event's source list, and the replaced model is released.
                for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
                    ValueModel valueModel = createValueModel(((List<? extends CalculationSourceObject>)e.getSource()).get(index));
                    ValueModel oldValueModel = valueModels.set(index, valueModel);
                    removeValueModel(oldValueModel);
                }
                handleListDataEvent(e);
            }
        }
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
   public void intervalAdded(ListDataEvent e) {
        synchronized (this) {
            // Inserting in ascending order places each new model at its element's index; for an
            // insert of 3..4, slot 3 is filled before slot 4 is inserted.
            for (int index = e.getIndex0(); index <= e.getIndex1(); index++) {
                ValueModel valueModel = createValueModel(((List<? extends CalculationSourceObject>)e.getSource()).get(index));
                valueModels.add(index, valueModel);
            }
            handleListDataEvent(e);
        }
    }
    
    
    @Override
   public void intervalRemoved(ListDataEvent e) {
        synchronized (this) {
            // Removes from the high end so earlier removals do not shift indices still to be
            // removed; removing 2..4 takes 4, then 3, then 2.
            for (int index = e.getIndex1(); index >= e.getIndex0(); index--) {
                ValueModel valueModel = valueModels.remove(index);
                removeValueModel(valueModel);
            }
            handleListDataEvent(e);
        }
    }

    
    public List<ValueModel> getValueModels() {
        return valueModels;
    }
    
    
    public ValueModel getValueModel(int index) {
        return valueModels.get(index);
    }


    protected ObservableList<? extends CalculationSourceObject> getList() {
        return list;
    }


    public void propertyChange(PropertyChangeEvent evt) {
        // After cleanup valueModels is null, so late events are ignored. Only "dirty" changes from
        // SuperValueModel children are forwarded.
        if ((valueModels != null) && "dirty".equals(evt.getPropertyName()) && (evt.getSource() instanceof SuperValueModel)) {
            handlePropertyChangeEvent(evt);
        }
    }


    public String getSubFormulaName() {
        return subFormulaName;
    }


    /**
     * Creates and registers a new source when none matches this list and sub-formula. Otherwise it
     * adds the formula model to the existing source and marks it used.
     */
    public static ListSubFormulaSource getOrCreate(ObservableList<? extends CalculationSourceObject> sourceList, String subFormulaName, String accessPropertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        ListSubFormulaSource source = get(sourceList, subFormulaName, valueModel);
        if (source == null) {
            source = new ListSubFormulaSource(sourceList, subFormulaName, accessPropertyName, valueModel, formulaModel);
            valueModel.addSource(source);
        } else {
            source.addFormulaModel(formulaModel);
            source.setUsed(true);
        }
        return source;
    }
    
    
    /**
     * Unregisters the source only once its last formula model is removed. It returns the match, or
     * null when there is none.
     */
    public static ListSubFormulaSource getAndRemove(ObservableList<? extends CalculationSourceObject> sourceList, String subFormulaName, SuperValueModel valueModel, FormulaModel formulaModel) {
        ListSubFormulaSource source = get(sourceList, subFormulaName, valueModel);
        if (source != null) {
            source.removeFormulaModel(formulaModel);
            if (source.getFormulaModels().isEmpty()) {
                valueModel.removeSource(source);
            }
        }
        return source;
    }
    
    
    public static ListSubFormulaSource get(ObservableList<? extends CalculationSourceObject> sourceList, String subFormulaName, SuperValueModel valueModel) {
        ArrayList<Source> sources = valueModel.getSources();
        if (sources == null) {
            return null;
        }
        for (Source s : sources) {
            // A match needs the same list instance (==) and an equal sub-formula name.
            if ((s instanceof ListSubFormulaSource) && ((ListSubFormulaSource)s).list == sourceList && ((ListSubFormulaSource)s).subFormulaName.equals(subFormulaName)) {
                return (ListSubFormulaSource)s;
            }
        }
        return null;
    }
    
    /**
     * Marks a matching source used and returns it. It returns null when no source matches.
     */
    public static ListSubFormulaSource getAndSetUsed(ObservableList<? extends CalculationSourceObject> sourceList, String subFormulaName, SuperValueModel valueModel) {
        ListSubFormulaSource source = get(sourceList, subFormulaName, valueModel);
        if (source != null) {
            source.setUsed(true);
        }
        return source;
    }
    
    
    @Override
   public String toString() {
        return new StringBuilder("listSubFormulaValue ").append(subFormulaName).append(" on list '").append(accessPropertyName).append("' usedRanges ").append(usedRanges == null ? "null" : usedRanges).toString();
    }


}
