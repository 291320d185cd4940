/*
 * Tracks one nested property path on the value model's source bean, getting the property object
 * from the formula factory's nested property factory. It forwards a change event to
 * handlePropertyChangeEvent only when the event is not indexed and its old and new values differ.
 * The static methods keep at most one source per property name for each SuperValueModel and share
 * it between formula models. A flag on getOrCreate decides whether the source is marked used.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.mrw.pace.util.ObservableHelper;

import java.beans.IndexedPropertyChangeEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.ObjectUtils;

public class NestedPropertySource extends AbstractSource implements PropertyChangeListener {
    private NestedProperty nestedProperty;

    
    private NestedPropertySource(String propertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        super(valueModel, formulaModel);
        // The value model's source must be a JavaBean for this cast; the property name is resolved
        // relative to that bean.
        this.nestedProperty = formulaModel.getFormulaFactory().getNestedPropertyFactory().getNestedProperty((JavaBean)valueModel.getSource(), propertyName);
        ObservableHelper.addPropertyChangeListener(nestedProperty, this);
    }
    
    
    public String getNestedPropertyName() {
        return nestedProperty.getPropertyName();
    }

    
    @Override
   public void addSourcePropertyNames(Collection<? super String> sourceProperties) {
        sourceProperties.add(nestedProperty.getPropertyName());
    }

    
    public Object getValue() {
        return nestedProperty.getValue();
    }
    

    @Override
   public String toString() {
        return new StringBuilder("nested property ").append(nestedProperty.getPropertyName()).toString();
    }

    
    @Override
   public void cleanupAndDisconnect() {
        ((JavaBean)nestedProperty).removePropertyChangeListener(this);
        nestedProperty = null;
    }


    /**
     * Indexed events are dropped, and so are events whose values are equal under the null-safe
     * comparison: null to null is ignored, while null to a value is forwarded.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (!(evt instanceof IndexedPropertyChangeEvent)) {
            if (!ObjectUtils.equals(evt.getOldValue(), evt.getNewValue())) {
                handlePropertyChangeEvent(evt);
            }
        }
    }
    
    
    public NestedProperty getNestedProperty() {
        return nestedProperty;
    }
    

    /**
     * Same as the four-argument form with setUsed true.
     */
    public static NestedPropertySource getOrCreate(String propertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        return getOrCreate(propertyName, valueModel, formulaModel, true);
    }
    
    
    /**
     * A new source always has its used flag set to setUsed. An existing one is only ever switched
     * to used, so passing false leaves its current state unchanged.
     */
    public static NestedPropertySource getOrCreate(String propertyName, SuperValueModel valueModel, FormulaModel formulaModel, boolean setUsed) {
        NestedPropertySource source = get(propertyName, valueModel);
        if (source == null) {
            source = new NestedPropertySource(propertyName, valueModel, formulaModel);
            valueModel.addSource(source);
            source.setUsed(setUsed);
        } else {
            source.addFormulaModel(formulaModel);
            if (setUsed) {
                source.setUsed(true);
            }
        }
        return source;
    }
    
    
    /**
     * Unregisters the source once its last formula model is removed. It returns the match, or null
     * when there is none.
     */
    public static NestedPropertySource getAndRemove(String propertyName, SuperValueModel valueModel, FormulaModel formulaModel) {
        NestedPropertySource source = get(propertyName, valueModel);
        if (source != null) {
            source.removeFormulaModel(formulaModel);
            if (source.getFormulaModels().isEmpty()) {
                valueModel.removeSource(source);
            }
        }
        return source;
    }
    
    
    public static NestedPropertySource get(String propertyName, SuperValueModel valueModel) {
        ArrayList<Source> sources = valueModel.getSources();
        if (sources == null) {
            return null;
        }
        for (Source s : sources) {
            // Matches on an equal property name; the first such source in the value model's list
            // is returned.
            if ((s instanceof NestedPropertySource) && ((NestedPropertySource)s).getNestedPropertyName().equals(propertyName)) {
                return (NestedPropertySource)s;
            }
        }
        return null;
    }
    
    
    /**
     * Marks a matching source used without adding a formula model. It returns null when nothing
     * matches.
     */
    public static NestedPropertySource getAndSetUsed(String propertyName, SuperValueModel valueModel) {
        NestedPropertySource source = get(propertyName, valueModel);
        if (source != null) {
            source.setUsed(true);
        }
        return source;
    }
}
