/*
 * Gives a super value model a placeholder source that contributes no property names and has
 * nothing to release. The static methods look up the first PlaceHolderSource in the model's source
 * list and share it among formula models. getOrCreate registers a caller, and getAndRemove
 * deregisters one. The source leaves the super value model's list once its last formula model is
 * gone.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.mrw.pace.formula.model.FormulaModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PlaceHolderSource extends AbstractSource { 

    private PlaceHolderSource( final SuperValueModel superValueModel, final FormulaModel formulaModel ) {
        super( superValueModel, formulaModel );
    }

    @Override
    public void addSourcePropertyNames( final Collection< ? super String > sourcePropertyNames ) {
    }

    @Override
    public String toString() {
        return "Placeholder";
    }

    @Override
    public void cleanupAndDisconnect() {
    }

    /**
     * When no placeholder exists, a new one is built with the formula model passed to its
     * constructor and appended to the model. Otherwise the existing one gains the formula model
     * and is flagged as used again.
     */
    public static PlaceHolderSource getOrCreate( SuperValueModel superValueModel, FormulaModel formulaModel ) {
        PlaceHolderSource source = get( superValueModel );
        if( source == null ) {
            source = new PlaceHolderSource( superValueModel, formulaModel );
            superValueModel.addSource( source );
        } else {
            source.addFormulaModel( formulaModel );
            source.setUsed( true );
        }
        return source;
    }
    
    /**
     * Returns null when there is no placeholder or when this formula model is not among its users,
     * so nothing changes in that case. A non-null result may already have been removed from the
     * super value model.
     */
    public static PlaceHolderSource getAndRemove( SuperValueModel superValueModel, FormulaModel formulaModel ) {
        PlaceHolderSource source = get( superValueModel );
        if( source != null && source.isUsedByFormulaModel( formulaModel ) ) {

            source.removeFormulaModel( formulaModel );

            if( source.getFormulaModels().isEmpty() ) {
                superValueModel.removeSource( source );
            }
        } else {
            source = null;
        }
        return source;
    }

    /**
     * Scans the list in order and returns the first match, or null when the list is null or holds
     * no placeholder.
     */
    public static PlaceHolderSource get( SuperValueModel superValueModel ) {
        ArrayList<Source> sources = superValueModel.getSources();

        if( sources == null ) {
            return null;
        }

        Iterator it = sources.iterator();
        Source source;
        while( it.hasNext() ) {
            source = ( Source ) it.next();
            if(source instanceof PlaceHolderSource) {
                return (PlaceHolderSource)source;
            }
        }

        return null;
    }
}
