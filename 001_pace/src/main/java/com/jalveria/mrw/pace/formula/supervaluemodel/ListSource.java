/*
 * Wraps one observable list as a source of a SuperValueModel and passes every add, remove and
 * change event of that list to the inherited handleListDataEvent. The static methods look the
 * source up among the value model's sources by list identity, so each value model keeps at most
 * one source per list, which formula models share. getOrCreate adds a formula model or builds and
 * registers the source. getAndRemove drops a formula model and unregisters the source once none
 * remain. cleanupAndDisconnect stops listening and releases the list.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jgoodies.binding.list.ObservableList;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class ListSource<T> extends AbstractSource implements ListDataListener {
    private ObservableList<T> list;
    private String accessPropertyName;


    /**
     * Private: the listener is attached at once, so instances come only from getOrCreate, which
     * also adds them to the value model.
     */
    private ListSource(ObservableList<T> list, String accessPropertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        super(valueModel, formulaModel);
        this.list = list;
        this.accessPropertyName = accessPropertyName;
        list.addListDataListener(this);
    }

    @Override
   public void addSourcePropertyNames(Collection<? super String> sourceProperties) {
        // Reports the list only under its access name, with no per-index entries.
        sourceProperties.add(accessPropertyName);
    }

    

    @Override
   public String toString() {
        return new StringBuilder("Observable list ").append(accessPropertyName).append(" ").append(list).toString();
    }

    @Override
   public void cleanupAndDisconnect() {
        // Unregister before dropping the reference, since the list would otherwise keep notifying
        // this source after cleanup.
        list.removeListDataListener(this);
        list = null;
    }

    
    public ObservableList<T> getList() {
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
     * If a source for this list exists, the formula model is added to it and it is marked used.
     * Otherwise a new source is built and added to the value model, and its first formula model is
     * passed to the superclass constructor.
     */
    public static <T> ListSource<T> getOrCreate(ObservableList<T> sourceList, String accessPropertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        ListSource<T> source = get(sourceList, valueModel);
        if (source == null) {
            source = new ListSource<>(sourceList, accessPropertyName, valueModel, formulaModel);
            valueModel.addSource(source);
        } else {
            source.addFormulaModel(formulaModel);
            source.setUsed(true);
        }
        return source;
    }
    
    /**
     * Returns the matched source even after it has been unregistered, and null when none matches.
     * The source stays registered while any formula model still uses it.
     */
    public static <T> ListSource<T> getAndRemove(ObservableList<T> sourceList, SuperValueModel valueModel, FormulaModel formulaModel) {
        ListSource<T> source = get(sourceList, valueModel);
        if (source != null) {
            source.removeFormulaModel(formulaModel);
            if (source.getFormulaModels().isEmpty()) {
                valueModel.removeSource(source);
            }
        }
        return source;
    }
    
    @SuppressWarnings("unchecked")
    public static <T> ListSource<T> get(ObservableList<T> sourceList, SuperValueModel valueModel) {
        ArrayList<Source> sources = valueModel.getSources();
        if (sources == null) {
            return null;
        }
        for (@SuppressWarnings("rawtypes") Source s : sources) {
            // Compares with ==, so two equal but distinct lists get separate sources; the first
            // match in source order wins.
            if ((s instanceof ListSource) && ((ListSource<T>)s).list == sourceList) {
                return (ListSource<T>)s;
            }
        }
        return null;
    }
    
    /**
     * Marks an existing source used without adding a formula model. It returns null and creates
     * nothing when no source matches.
     */
    public static <T> ListSource<T> getAndSetUsed(ObservableList<T> sourceList, SuperValueModel valueModel) {
        ListSource<T> source = get(sourceList, valueModel);
        if (source != null) {
            source.setUsed(true);
        }
        return source;
    }
    

}
