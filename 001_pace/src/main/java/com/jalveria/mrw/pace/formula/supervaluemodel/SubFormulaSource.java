/*
 * Feeds a super value model from a named sub-formula's ValueModel, which is obtained from the
 * formula factory for a given calculation source object. The source listens to that value model
 * and passes its "dirty" changes to handlePropertyChangeEvent. The static lookups find an existing
 * source by source-object identity and sub-formula bean name, so formula models share one
 * instance. getAndRemove drops the source from the super value model when its last formula model
 * goes. cleanupAndDisconnect detaches the listener and lets the factory discard the sub-formula
 * value model if nothing else uses it.
 */
package com.jalveria.mrw.pace.formula.supervaluemodel;

import com.jalveria.mrw.pace.formula.CalculationEngine;
import com.jalveria.mrw.pace.formula.CalculationSourceObject;
import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.value.ValueModel;
import com.jalveria.mrw.pace.util.ObservableHelper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SubFormulaSource extends AbstractSource implements PropertyChangeListener {

    /**
     * Set once in the constructor and null after cleanupAndDisconnect.
     */
    private ValueModel subFormulaValueModel;    
    /**
     * Prefix for the reported property names; null is treated as an empty prefix.
     */
    private String accessPropertyName;

    private SubFormulaSource( final CalculationSourceObject sourceObject, final String subFormulaName, final String accessPropertyName, 
                             final SuperValueModel superValueModel, final FormulaModel formulaModel ) {
        // Passes the super value model's variables unchanged to the sub-formula.
        this( sourceObject, subFormulaName, accessPropertyName, superValueModel.getVariables(), superValueModel, formulaModel );
    }


    private SubFormulaSource( final CalculationSourceObject sourceObject, final String subFormulaName, final String accessPropertyName, 
                             final VariableMapFactory.VariableMap subFormulaVariables,
                             final SuperValueModel superValueModel, final FormulaModel formulaModel ) {
        super( superValueModel, formulaModel );
        this.accessPropertyName = accessPropertyName;
        // The sub-formula value model comes from the factory of the formula behind this source's
        // own value model, with SUBFORMULA_CREATION as the reason.
        subFormulaValueModel = getValueModel().getFormula().getFormulaFactory().getValueModel( subFormulaName, sourceObject,
                                                                  subFormulaVariables, 
                                                                  CalculationEngine.CalculationReason.SUBFORMULA_CREATION );
        // Paired with the removal in cleanupAndDisconnect.
        ObservableHelper.addPropertyChangeListener( subFormulaValueModel, this );
    }


    /**
     * Prefixes each sub-formula property name with the access property name. For example, prefix
     * "order" and sub names {"b", "a"} give "order.a" and "order.b", in TreeSet order. With a null
     * prefix they give "a" and "b". With no sub names only "order" is added, or "" when the prefix
     * is null.
     */
    public void addSourcePropertyNames( final Collection< ? super String > sourcePropertyNames ) {
        String propertyName = accessPropertyName != null ? accessPropertyName : "";
        StringBuffer propertyNameBuffer = new StringBuffer( propertyName );

        Set< String > subPropertyNames = new TreeSet< String >();
        // A dirty sub-formula contributes no sub names, so only the prefix is reported.
        if( subFormulaValueModel != null && !subFormulaValueModel.isDirty() ) {
            subFormulaValueModel.getSourcePropertyNames( subPropertyNames );
        }

        if( subPropertyNames.size() > 0 ) {
            // The dot is added only when a prefix exists, so an empty prefix yields bare sub
            // names.
            if( propertyNameBuffer.length() > 0 ) {
                propertyNameBuffer.append( "." );
            }
            
            int currentLength  = propertyNameBuffer.length();
            Iterator< String > subPropertyNameIterator =  subPropertyNames.iterator();
            
            while( subPropertyNameIterator.hasNext() ) {
                // Truncating back to the prefix length lets the buffer be reused for each name
                // without earlier names piling up.
                propertyNameBuffer.setLength( currentLength );
                propertyNameBuffer.append( subPropertyNameIterator.next() );
                sourcePropertyNames.add( propertyNameBuffer.toString() );
            }
        } else {
            sourcePropertyNames.add( propertyNameBuffer.toString() );
        }
    }


    public Object getValue() {
        return subFormulaValueModel.getValue();
    }


    public String toString() {
        return new StringBuilder( "subFormulaValue " ).append( subFormulaValueModel.getFormula().getBeanName() ).append( " on property '" ).append( accessPropertyName ).append( "'" ).toString();
    }


    public void cleanupAndDisconnect() {
        // The listener is removed before the factory is asked to drop the value model, so this
        // source gets no further events. The field is then cleared.
        ObservableHelper.removePropertyChangeListener( subFormulaValueModel, this );
        getValueModel().getFormula().getFormulaFactory().removeValueModelIfUnused(subFormulaValueModel);
        subFormulaValueModel = null;
    }


    public void propertyChange( final PropertyChangeEvent event ) {
        final String propertyName = event.getPropertyName();

        // Only "dirty" notifications are forwarded; every other property change is ignored.
        if( "dirty".equals( propertyName ) ) {
            handlePropertyChangeEvent(event);
        }
    }


    public ValueModel getSubFormulaValueModel() {
        return subFormulaValueModel;
    }


    /**
     * A match depends only on source object and sub-formula name. A reused source therefore keeps
     * its original accessPropertyName even if a different one is passed here.
     */
    public static SubFormulaSource getOrCreate( CalculationSourceObject sourceObject, String subFormulaName, String accessPropertyName, 
                                                          SuperValueModel superValueModel, FormulaModel formulaModel ) {
        SubFormulaSource source = SubFormulaSource.get( sourceObject, subFormulaName, superValueModel );
        if( source == null ) {
            source = new SubFormulaSource( sourceObject, subFormulaName, accessPropertyName, superValueModel, formulaModel );
            superValueModel.addSource( source );
        }
        else {
            source.addFormulaModel( formulaModel );
            source.setUsed( true );
        }
        return source;
    }


    /**
     * The additional variables are joined with the super value model's variables only when a new
     * source is created. When a match already exists they are ignored.
     */
    public static SubFormulaSource getOrCreate( CalculationSourceObject sourceObject, String subFormulaName, String accessPropertyName, 
                                                          Map<String, String> subFormulaAdditionalVariables, 
                                                          SuperValueModel superValueModel, FormulaModel formulaModel ) {
        SubFormulaSource source = SubFormulaSource.get( sourceObject, subFormulaName, superValueModel );
        if( source == null ) {
            // The variable map factory is taken from the formula model's factory, not from the
            // super value model's formula.
            VariableMapFactory vmf = formulaModel.getFormulaFactory().getVariableMapFactory();
            source = new SubFormulaSource( sourceObject, subFormulaName, accessPropertyName, 
                                              vmf.join( superValueModel.getVariables(), subFormulaAdditionalVariables ), 
                                              superValueModel, formulaModel );
            superValueModel.addSource( source );
        }
        else {
            source.addFormulaModel( formulaModel );
            source.setUsed( true );
        }
        return source;
    }
    
    /**
     * Removes the formula model whether or not it was registered. The source is still returned
     * after it leaves the super value model's list, and null is returned only when no match
     * exists.
     */
    public static SubFormulaSource getAndRemove( CalculationSourceObject sourceObject, String subFormulaName, 
                                                          SuperValueModel superValueModel, FormulaModel formulaModel ) {
        SubFormulaSource source = SubFormulaSource.get( sourceObject, subFormulaName, superValueModel );
        if( source != null ) {
            source.removeFormulaModel( formulaModel );

            if( source.getFormulaModels().isEmpty() ) {
                superValueModel.removeSource( source );
            }
            
        } 
        return source;
    }

    public static SubFormulaSource get( CalculationSourceObject sourceObject, String subFormulaName, SuperValueModel superValueModel ) {
        ArrayList<Source> sources = superValueModel.getSources();

        if( sources == null ) {
            return null;
        }

        Iterator it = sources.iterator();
        Source source;

        while (it.hasNext()) {
            source = (Source)it.next();
            // The source object is compared by identity, while the bean name is compared with
            // equals.
            if(source instanceof SubFormulaSource && 
                    ((SubFormulaSource)source).getSubFormulaValueModel().getSource() ==  sourceObject &&
                    ((SubFormulaSource)source).getSubFormulaValueModel().getFormula().getBeanName().equals(subFormulaName) ) {
                return (SubFormulaSource)source;
            }
        }

        return null;
    }
    
    /**
     * Flags an existing match as used without registering any formula model; it returns null when
     * no match exists.
     */
    public static SubFormulaSource getAndSetUsed( CalculationSourceObject sourceObject, String subFormulaName, SuperValueModel superValueModel ) {
        SubFormulaSource source = SubFormulaSource.get( sourceObject, subFormulaName, superValueModel );
        if(source != null) {
            source.setUsed( true );
        }
        return source;
    }
    
}
