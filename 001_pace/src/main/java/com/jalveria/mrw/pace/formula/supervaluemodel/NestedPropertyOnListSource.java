/*
 * Views a sub-property of every element of a source list through a
 * NestedPropertyOnListObservableList that this source creates and owns. It passes every event of
 * that view to handleListDataEvent. Source property names take the form "access[i].property" for
 * each used index. Optional used ranges limit which indices count, as in the other list sources.
 * The static methods find a source by the view's underlying list identity and property name,
 * sharing it between formula models.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.util.NestedPropertyOnListObservableList;
import com.jalveria.util.Range;
import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.springframework.util.CollectionUtils;

public class NestedPropertyOnListSource<T> extends AbstractSource implements ListDataListener {
    /**
     * Own wrapper around the caller's list, created in the constructor and disconnected in
     * cleanupAndDisconnect.
     */
    private NestedPropertyOnListObservableList<T> list;
    private String accessPropertyName;
    private ArrayList<Range> usedRanges;

    
    @SuppressWarnings("unchecked")
    private NestedPropertyOnListSource(ObservableList<?> list, String subPropertyName, String accessPropertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        super(valueModel, formulaModel);
        this.list = new NestedPropertyOnListObservableList<T>((List<T>)list, subPropertyName);
        this.accessPropertyName = accessPropertyName;
        this.list.addListDataListener(this);
    }

    @Override
   public void addSourcePropertyNames(Collection<? super String> sourceProperties) {
        boolean hasUsedIndices = false;
        StringBuffer sb = new StringBuffer(accessPropertyName);
        sb.append("[");
        String subPropertyName = new StringBuilder(".").append(list.getProperty()).toString();
        for (int index = 0; index < list.size(); index++) {
            if (isIndexUsed(index)) {
                hasUsedIndices = true;
                // Cuts the buffer back to just after "[" before each index is appended.
                sb.setLength(accessPropertyName.length() + 1);  // accessPropertyName[
                sb.append(index).append("]");
                sb.append(subPropertyName);
                sourceProperties.add(sb.toString());
            }
        }
        if (!hasUsedIndices) {
            sourceProperties.add(accessPropertyName);
        }
    }
    
    /**
     * True for every index when no ranges are set; otherwise true only if some range contains the
     * index.
     */
    private boolean isIndexUsed(int index) {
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
     * Change events are tested against the ranges; additions and removals always match. Inclusive
     * event indices 2..4 are compared as Range(2, 5).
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
    
    @Override
   public String toString() {
        return new StringBuilder("Nested property ").append(list.getProperty()).append(" on list ").append(accessPropertyName).toString();
    }

    @Override
   public void cleanupAndDisconnect() {
        list.removeListDataListener(this);
        list.cleanupAndDisconnect();
        list = null;
    }

    
    @Override
   public void setUsed(boolean used) {
        super.setUsed(used);
        if (!used) {
            usedRanges = null;
        }
    }
    
    
    public NestedPropertyOnListObservableList<T> getList() {
        return list;
    }
    
    
    @Override
   public void intervalAdded(ListDataEvent e) {
        handleListDataEvent(e);
    }
    
    
    @Override
   public void intervalRemoved(ListDataEvent e) {
        handleListDataEvent(e);
    }
    
    
    @Override
   public void contentsChanged(ListDataEvent e) {
        handleListDataEvent(e);
    }
    
    
    /**
     * The range list is created on first use; every call appends, with duplicates kept.
     */
    public void addUsedRange(int fromIdx, int toIdx) {
        if (usedRanges == null) {
            usedRanges = new ArrayList<Range>(1);
        }
        usedRanges.add(new Range(fromIdx, toIdx));
    }
    
    
    /**
     * Returns an existing source for this list and property, with the formula model added and the
     * source marked used. Otherwise it builds and registers a new one.
     */
    public static <T> NestedPropertyOnListSource<T> getOrCreate(ObservableList<?> sourceList, String subPropertyName, String accessPropertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        NestedPropertyOnListSource<T> source = get(sourceList, subPropertyName, valueModel);
        if (source == null) {
            source = new NestedPropertyOnListSource<T>(sourceList, subPropertyName, accessPropertyName, valueModel, formulaModel);
            valueModel.addSource(source);
        } else {
            source.addFormulaModel(formulaModel);
            source.setUsed(true);
        }
        return source;
    }
    
    
    /**
     * The source is unregistered only when removing this formula model leaves none. The match, or
     * null, is returned either way.
     */
    public static <T> NestedPropertyOnListSource<T> getAndRemove(ObservableList<?> sourceList, String subPropertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        NestedPropertyOnListSource<T> source = get(sourceList, subPropertyName, valueModel);
        if (source != null) {
            source.removeFormulaModel(formulaModel);
            if (source.getFormulaModels().isEmpty()) {
                valueModel.removeSource(source);
            }
        }
        return source;
    }
    
    
    @SuppressWarnings("unchecked")
    public static <T> NestedPropertyOnListSource<T> get(ObservableList<?> sourceList, String subPropertyName, SuperValueModel valueModel) {
        ArrayList<Source> sources = valueModel.getSources();
        if (sources == null) {
            return null;
        }
        for (@SuppressWarnings("rawtypes") Source s : sources) {
            if ((s instanceof NestedPropertyOnListSource) && ((NestedPropertyOnListSource<T>)s).list.getList() == sourceList && ((NestedPropertyOnListSource<T>)s).list.getProperty().equals(subPropertyName)) {
                return (NestedPropertyOnListSource<T>)s;
            }
        }
        return null;
    }
    
    
    /**
     * Marks a matching source used without adding a formula model. It returns null when nothing
     * matches.
     */
    public static <T> NestedPropertyOnListSource<T> getAndSetUsed(ObservableList<?> sourceList, String subPropertyName, SuperValueModel valueModel) {
        NestedPropertyOnListSource<T> source = get(sourceList, subPropertyName, valueModel);
        if (source != null) {
            source.setUsed(true);
        }
        return source;
    }
}
