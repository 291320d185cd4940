/*
 * Keeps one value per situation type in an enum-keyed map of SituationProperty objects. The SECOND
 * slot either holds its own property or shares the very object held in the INITIAL slot. A slot
 * counts as defined only when the object it holds carries that same situation type, so a shared
 * object leaves one slot undefined, and a write through either slot changes both. init and reset
 * switch slots between sharing and owning an object, and each slot replacement goes through
 * setSituationProperty so that bean listeners are told. The constructor must run init before
 * initDone.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.formula.NonApplicableForParentLink;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.util.Disposable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

@Observable
public class ObservableSituationProperty<T> extends AbstractPaceObject implements NonApplicableForParentLink, Disposable {

    //--------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------

    @Silent
    protected Map<SituationType, SituationProperty<T>> map = new EnumMap<SituationType, SituationProperty<T>>(SituationType.class);

    //--------------------------------------------------------------------------
    // Constructor
    //--------------------------------------------------------------------------

    public ObservableSituationProperty() {
        this(false);
    }

    /**
     * Runs the overridable init to fill both slots and then initDone, so a subclass's init
     * override runs here before any of that subclass's own fields are assigned.
     */
    public ObservableSituationProperty(boolean addSecondSituation) {
        init(addSecondSituation);
        initDone();
    }

    //--------------------------------------------------------------------------
    // Init
    //--------------------------------------------------------------------------
    
    @Override
    public void initDone() {
        // The EnumMap copy constructor rejects an empty map that is not itself an EnumMap, because
        // it cannot learn the key type from it, so the empty case builds a fresh map instead of
        // copying.
        if (!(map instanceof EnumMap)){
            if (map.isEmpty()) {
                map = new EnumMap<SituationType, SituationProperty<T>>(SituationType.class);
            } else {
                map = new EnumMap<SituationType, SituationProperty<T>>(map);
            }
        }
        super.initDone();
    }           

    //--------------------------------------------------------------------------
    // Public Business Methods
    //--------------------------------------------------------------------------

    protected void init(boolean addSecondSituation){
        // With addSecondSituation false, the SECOND slot gets the same object as INITIAL, so
        // isDefined(SECOND) is false and the SECOND value always follows INITIAL.
        map.put(SituationType.INITIAL, new SituationProperty<T>(SituationType.INITIAL));
        if (addSecondSituation) {
            map.put(SituationType.SECOND, new SituationProperty<T>(SituationType.SECOND));
        } else {
            map.put(SituationType.SECOND, map.get(SituationType.INITIAL));
        }
    }    

    
    /**
     * Replaces a slot and fires a PropertyChangeEvent named like situation(SECOND), first to the
     * listeners that getPropertyChangeListeners() returns and then to those returned for that
     * property name. The cast to JavaBean needs the runtime object to implement that interface,
     * which the class does not declare itself.
     */
    protected void setSituationProperty(SituationType situationType, SituationProperty<T> situationProperty){
        
        // remember the old value
        SituationProperty<T> oldSituationProperty = map.get(situationType);
        
        // set the new value
        map.put(situationType, situationProperty);
        
        // build the property change event 
        PropertyChangeEvent propertyChangeEvent = new PropertyChangeEvent(this, "situation("+situationType.toString()+")", oldSituationProperty, situationProperty);

        // fire the listeners 
        for (PropertyChangeListener listener: ((JavaBean) this).getPropertyChangeListeners()) {
            listener.propertyChange(propertyChangeEvent);
        }
        for (PropertyChangeListener listener: ((JavaBean) this).getPropertyChangeListeners(propertyChangeEvent.getPropertyName())) {
            listener.propertyChange(propertyChangeEvent);
        }
    
    }
    
    public SituationProperty<T> getSituation(SituationType situationType){
        if (map != null) {
            return map.get(situationType);
        }
        return null;
    }

    /**
     * SituationType.valueOf throws IllegalArgumentException for a name that is not a constant and
     * NullPointerException for null.
     */
    public SituationProperty<T> getSituation(String situationType){
        if (map != null) {
            return getSituation(SituationType.valueOf(situationType));
        }
        return null;
    }

    /**
     * Compares the held object's own type with the key. Right after construction without a second
     * situation, the SECOND slot holds the INITIAL object, so isDefined(SECOND) is false while
     * isDefined(INITIAL) is true.
     */
    public boolean isDefined(SituationType situationType){
        if (getSituation(situationType) != null && situationType.equals(getSituation(situationType).getSituationType())) {
            return true;
        }
        return false;
    }

    /**
     * init(INITIAL) makes the INITIAL slot share the SECOND object, after which INITIAL is no
     * longer defined. init(SECOND) gives SECOND its own new object, holding the current INITIAL
     * value.
     */
    public void init(SituationType situationType){
        switch (situationType) {
            case INITIAL: {
                if (isDefined(SituationType.SECOND)) {
                    setSituationProperty(SituationType.INITIAL, getSituation(SituationType.SECOND));
                } else {
                    throw new IllegalArgumentException(SituationType.SECOND.name()+" not defined");
                }
                break;
            }
            case SECOND: {
                if (!isDefined(SituationType.SECOND)) {
                    SituationProperty<T> secondProperty = new SituationProperty<T>(SituationType.SECOND);
                    // Needs a non-null INITIAL slot, otherwise a NullPointerException is thrown
                    // before the slot is replaced.
                    secondProperty.setValue(getSituation(SituationType.INITIAL).getValue());
                    setSituationProperty(SituationType.SECOND, secondProperty);
                } else {
                    throw new IllegalArgumentException(SituationType.SECOND.name()+" already defined");
                }
                break;
            }
            default: throw new IllegalArgumentException("situationType "+situationType+" not supported");
        }
    }

    public void reset(SituationType situationType){
        switch (situationType) {
            case INITIAL: {
                // assume the SECOND has been set!
                if (isDefined(SituationType.SECOND)) {
                    setSituationProperty(SituationType.INITIAL, getSituation(SituationType.SECOND));
                } else {
                    throw new IllegalArgumentException("reset on "+SituationType.INITIAL+" only allowed when "+SituationType.SECOND+" is defined");
                }
                break;
            }
            case SECOND: {
                if (isDefined(SituationType.SECOND)) {
                    // ObjectUtils.equals is null-safe. When both slots already hold equal objects,
                    // nothing is replaced and no event fires; otherwise SECOND is pointed at the
                    // INITIAL object and so becomes undefined.
                    if (!ObjectUtils.equals(getSituation(SituationType.SECOND), getSituation(SituationType.INITIAL))) {
                        setSituationProperty(SituationType.SECOND, getSituation(SituationType.INITIAL));
                    }
                } else {
                    throw new IllegalArgumentException(SituationType.SECOND.name()+" not defined");
                }
                break;
            }
            default: throw new IllegalArgumentException("situationType "+situationType+" not supported");
        }
    }
    
    /**
     * Lists SECOND before INITIAL when both are defined, and returns null rather than an empty
     * array when neither is.
     */
    public SituationType[] getDefinedSituationTypes(){
        if (isDefined(SituationType.INITIAL)) {
            if (isDefined(SituationType.SECOND)) {
                return new SituationType[] {SituationType.SECOND, SituationType.INITIAL};
            } else {
                return new SituationType[] {SituationType.INITIAL};
            }
        } else if (isDefined(SituationType.SECOND)) {
            return new SituationType[] {SituationType.SECOND};
        }
        return null;
    }

    /**
     * A missing slot gives a NullPointerException. When the slots share one object, a value
     * written through either slot is read back through both.
     */
    public T getValue(SituationType situationType) {
        return getSituation(situationType).getValue();
    }
    
    public void setValue(SituationType situationType, T value) {
        getSituation(situationType).setValue(value);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // A slot holding the other type's object is printed as idem. For example, right after
        // construction without a second situation, the INITIAL slot's object has type INITIAL, so
        // INITIAL prints its value and SECOND prints idem.
        if (map.get(SituationType.INITIAL).getSituationType().equals(SituationType.SECOND)) {
            builder.append(SituationType.INITIAL + ":" + "idem");
        } else {
            builder.append(SituationType.INITIAL + ":" + map.get(SituationType.INITIAL).getValue());
        }
        builder.append("|");
        if (map.get(SituationType.SECOND).getSituationType().equals(SituationType.INITIAL)) {
            builder.append(SituationType.SECOND + ":" + "idem");
        } else {
            builder.append(SituationType.SECOND + ":" + map.get(SituationType.SECOND).getValue());
        }
        builder.append("]");
        return builder.toString();
    }
        
    //--------------------------------------------------------------------------
    // Overridden base class methods
    //--------------------------------------------------------------------------

    @Override
    public void cleanupAndDisconnect() {
        // Calls cleanup on the property in the slot of every SituationType before cleaning this
        // object itself, so a property shared by two slots is cleaned once per slot.
        for (SituationType situationType : SituationType.values()){
            getSituation(situationType).cleanup();
        }
        cleanup();
    }

}
