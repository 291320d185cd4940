/*
 * Extends the two-situation property for values that are references, letting subclasses keep
 * reverse links through the addReference and removeReference hooks, which do nothing here. Each
 * slot holds a SituationReferenceProperty whose plain setValue throws. Values therefore change
 * only through this class's setValue, init and reset, which call setReferenceValue or swap slot
 * objects. Around each change the reference for the leaving value is removed before the one for
 * the arriving value is added, and a change to a shared INITIAL object is reported for both
 * situations.
 */
package com.jalveria.mrw.pace.model;

import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.model.enums.SituationType;

@Observable
public class ObservableSituationReferenceProperty<T, P> extends ObservableSituationProperty<T> {

    //--------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------

    @Silent
    private P owner;
    
    //--------------------------------------------------------------------------
    // Inner classes
    //--------------------------------------------------------------------------

    public static class SituationReferenceProperty<V> extends SituationProperty<V>{
        public SituationReferenceProperty() {}
        public SituationReferenceProperty(SituationType situationType) {
            super(situationType);
        }

        /**
         * The only path that changes the stored value, since setValue below always throws.
         */
        protected void setReferenceValue(V value){
            super.setValue(value);
        }
        
        // values may only be changed through setReferenceValue
        @Override
        public void setValue(V value) {
            throw new UnsupportedOperationException();
        }
    }

    public ObservableSituationReferenceProperty() {}

    public ObservableSituationReferenceProperty(P owner) {
        this(owner, false);
    }

    /**
     * super runs the overridden init and then initDone; initDone runs again here, finds the map
     * already an EnumMap and only repeats the base class step.
     */
    public ObservableSituationReferenceProperty(P owner, boolean addSecondSituation) {
        super(addSecondSituation);
        this.owner = owner;
        initDone();
    }

    //--------------------------------------------------------------------------
    // Public Business Methods
    //--------------------------------------------------------------------------

    @Override
    protected void init(boolean addSecondSituation) {
        // Mirrors the base init but stores SituationReferenceProperty objects, which the casts in
        // setValue depend on.
        map.put(SituationType.INITIAL, new SituationReferenceProperty<T>(SituationType.INITIAL));
        if (addSecondSituation) {
            map.put(SituationType.SECOND, new SituationReferenceProperty<T>(SituationType.SECOND));
        } else {
            map.put(SituationType.SECOND, getSituation(SituationType.INITIAL));
        }
    }    

    
    protected P getOwner(){
        return owner;
    }
    
    // overridden in child classes
    protected void addReference(SituationType situationType, T value){}
    protected void removeReference(SituationType situationType, T value){}
    
    @Override
    public void setValue(SituationType situationType, T value) {
        switch (situationType) {
            case INITIAL: {
                // After init(INITIAL) the INITIAL slot holds the SECOND object, so INITIAL counts
                // as undefined and this call throws.
                if (isDefined(SituationType.INITIAL)) {
                    if (getSituation(SituationType.INITIAL).getValue() != null){
                        removeReference(SituationType.INITIAL, getSituation(SituationType.INITIAL).getValue());
                        if (!isDefined(SituationType.SECOND)){
                            removeReference(SituationType.SECOND, getSituation(SituationType.INITIAL).getValue());
                        }
                    }
                    ((SituationReferenceProperty<T>)getSituation(SituationType.INITIAL)).setReferenceValue(value);
                    if (getSituation(SituationType.INITIAL).getValue() != null){
                        addReference(SituationType.INITIAL, getSituation(SituationType.INITIAL).getValue());
                        if (!isDefined(SituationType.SECOND)){
                            addReference(SituationType.SECOND, getSituation(SituationType.INITIAL).getValue());
                        }
                    }
                } else {
                    throw new IllegalArgumentException(SituationType.INITIAL.name()+" not defined");
                }
                break;
            }
            case SECOND: {
                // A defined SECOND owns its object, so only the SECOND hooks are called and
                // INITIAL is untouched.
                if (isDefined(SituationType.SECOND)) {
                    if (getSituation(SituationType.SECOND).getValue() != null){
                        removeReference(SituationType.SECOND, getSituation(SituationType.SECOND).getValue());
                    }
                    ((SituationReferenceProperty<T>)getSituation(SituationType.SECOND)).setReferenceValue(value);
                    if (getSituation(SituationType.SECOND).getValue() != null){
                        addReference(SituationType.SECOND, getSituation(SituationType.SECOND).getValue());
                    }
                } else {
                    throw new IllegalArgumentException(SituationType.SECOND.name()+" not defined");
                }
                break;
            }
            default: throw new IllegalArgumentException("situationType "+situationType+" not supported");
        }            
    }
    
    @Override
    public void init(SituationType situationType) {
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
                    SituationReferenceProperty<T> secondProperty = new SituationReferenceProperty<T>(SituationType.SECOND);
                    // The INITIAL value is copied through setReferenceValue because setValue on
                    // the new object would throw.
                    secondProperty.setReferenceValue(getSituation(SituationType.INITIAL).getValue());
                    setSituationProperty(SituationType.SECOND, secondProperty);
                } else {
                    throw new IllegalArgumentException(SituationType.SECOND.name()+" already defined");
                }
                break;
            }
            default: throw new IllegalArgumentException("situationType "+situationType+" not supported");
        }
    }

    @Override
    public void reset(SituationType situationType){
        switch (situationType) {
            case INITIAL: {
                // assume the SECOND has been set!
                if (isDefined(SituationType.SECOND)) {
                    if (getSituation(SituationType.INITIAL).getValue() != null){
                        removeReference(SituationType.INITIAL, getSituation(SituationType.INITIAL).getValue());
                    }
                    // The INITIAL slot now shares the SECOND object, so INITIAL becomes undefined
                    // while SECOND stays defined.
                    setSituationProperty(SituationType.INITIAL, getSituation(SituationType.SECOND));
                    if (getSituation(SituationType.INITIAL).getValue() != null){
                        addReference(SituationType.INITIAL, getSituation(SituationType.INITIAL).getValue());
                    }
                } else {
                    throw new IllegalArgumentException("reset on "+SituationType.INITIAL+" only allowed when "+SituationType.SECOND+" is defined");
                }
                break;
            }
            case SECOND: {
                if (isDefined(SituationType.SECOND)) {
                    if (getSituation(SituationType.SECOND).getValue() != null){
                        removeReference(SituationType.SECOND, getSituation(SituationType.SECOND).getValue());
                    }
                    // Afterwards SECOND shares the INITIAL object and counts as undefined, so a
                    // later setValue(SECOND) would throw.
                    setSituationProperty(SituationType.SECOND, getSituation(SituationType.INITIAL));
                    if (getSituation(SituationType.SECOND).getValue() != null){
                        addReference(SituationType.SECOND, getSituation(SituationType.SECOND).getValue());
                    }
                } else {
                    throw new IllegalArgumentException(SituationType.SECOND.name()+" not defined");
                }
                break;
            }
            default: throw new IllegalArgumentException("situationType "+situationType+" not supported");
        }
    }

}
