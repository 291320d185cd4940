/*
 * Specializes a selection whose object is an observable situation list property and adds the class
 * of the list's elements. Copies made with another variable map keep the object, the root file and
 * the list class. Equality is stricter than in the superclass because the list property must be
 * the same instance. The inherited hash code stays consistent with this, since the same instance
 * always yields the same hash.
 */
package com.jalveria.mrw.pace.gui.model;

import com.jalveria.mrw.pace.formula.VariableMapFactory.VariableMap;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;

public class GuiSituationListSelection<T extends AbstractPaceObject, P extends AbstractPaceObject> extends GuiSelection<ObservableSituationListProperty<T,P>> {

    /**
     * Held apart from the superclass object and not final; after setSituationListProperty it can
     * differ from getObject, which equals, hashCode and createPaceGuiSelection keep using.
     */
    private ObservableSituationListProperty<T, P> situationListProperty;

    private final Class<T> listClass;
    
    public GuiSituationListSelection(final ObservableSituationListProperty<T, P> situationListProperty, final VariableMap variableMap, final AbstractFile rootFile, final Class<T> listClass) {
        super(situationListProperty,variableMap, rootFile);
        this.situationListProperty = situationListProperty;
        this.listClass = listClass;
    }

    @Override
    public GuiSituationListSelection<T,P> createPaceGuiSelection(final VariableMap variableMap) {
        // getRootFile is generic, so its result is inferred here as the AbstractFile the
        // constructor expects.
        return new GuiSituationListSelection<T,P>(getObject(), variableMap, getRootFile(), listClass);
    }
    
    public ObservableSituationListProperty<T, P> getSituationListProperty() {
        return situationListProperty;
    }

    public void setSituationListProperty(final ObservableSituationListProperty<T, P> situationListProperty) {
        this.situationListProperty = situationListProperty;
    }

    
    public Class<T> getListClass() {
        return listClass;
    }

    
    /**
     * Two list selections are equal when they hold the very same list property instance
     * in a variable map with the same unique id.
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final GuiSituationListSelection<?,?> other = (GuiSituationListSelection<?,?>)obj;
        if (getObject() != other.getObject()) {
            return false;
        }
        if (getVariableMap().getUniqueId() != other.getVariableMap().getUniqueId()) {
            return false;
        }
        return true;
    }
    
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
}
