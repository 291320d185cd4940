/*
 * Tracks whether a bean may be treated as valid by combining the errors of a validation value
 * model with a boolean flag read through a nested property. The constructor resolves the flag and
 * an optional validated property on the model's source. It registers this object as listener on
 * both of them, on the source and on the model. propertyChange then recomputes the cached result.
 * A change to the validated property clears the flag, ignoreValidation sets it when no error-typed
 * message remains, and disconnect removes every listener and drops the references.
 */
package com.jalveria.mrw.pace.formula;

import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.aspects.observable.Observable;
import com.jalveria.aspects.observable.Silent;
import com.jalveria.mrw.pace.formula.error.CombinedValidationFormulaError;
import com.jalveria.mrw.pace.formula.error.FormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationFormulaError;
import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.formula.value.ValidationValueModel;
import com.jalveria.mrw.pace.util.NestedProperty;
import com.jalveria.mrw.pace.util.NestedPropertyFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

@Observable 
public class Validator implements PropertyChangeListener
{
    
    /**
     * Throws IllegalArgumentException when the model's source is not a JavaBean. With a null flag
     * name the result depends only on whether the model has errors.
     */
    protected Validator (NestedPropertyFactory nestedPropertyFactory, String validationOkPropertyName, ValidationValueModel validationValueModel ) 
    {
        validationOkProperty = null;
        validatedProperty = null;
        validationOk = false;
        model=    validationValueModel;
        object = model.getSource();
        if (validationOkPropertyName!=null) 
        {
            validationOkProperty = nestedPropertyFactory.getNestedProperty(object, validationOkPropertyName);
            setValidationOk((Boolean) validationOkProperty.getValue());
            ((JavaBean) validationOkProperty).addPropertyChangeListener(this);
        }
        else
            setValidationOk(false);
        // An empty or null validated property name skips this listener, so edits to that property
        // will not clear the flag.
        if (StringUtils.isNotEmpty(validationValueModel.getValidatedProperty()))
        {
            validatedProperty = nestedPropertyFactory.getNestedProperty(object, validationValueModel.getValidatedProperty());
            ((JavaBean) validatedProperty).addPropertyChangeListener(this);
        }
        if (object instanceof JavaBean)
        {
            ((JavaBean) object).addPropertyChangeListener(this);
            ((JavaBean) validationValueModel).addPropertyChangeListener(this);        
        }
        else
            throw new IllegalArgumentException("model must be a JavaBean, but is a " +validationValueModel.getClass().getName());
    }

    /**
     * Branches are tested in order, so an event from the validated property wins even if the flag
     * property also matches it. Any other event, such as a change on the source or the model,
     * recomputes from the flag's current value.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        if (validatedProperty!= null && validatedProperty.hasFired(evt))
            resetValidationOkProperty(false);
        else if (validationOkProperty!=null && validationOkProperty.hasFired(evt)) 
            setValidationOk((Boolean) evt.getNewValue());
        else if (validationOkProperty==null)
            setValidationOk(false);
        
        else
            setValidationOk((Boolean) validationOkProperty.getActualValue());
    }

    /**
     * Without a flag property there is nothing to write, so the cached result is recomputed from
     * the model's errors alone.
     */
    private void resetValidationOkProperty(boolean newValue)
    {
        if (validationOkProperty==null)
        {
            setValidationOk(false);
            return;
        }
        validationOkProperty.setNestedValue(newValue);
    }

    protected Object getObject()
    {
        return object;
    }
    
    public String getValidationOkPropertyName()
    {
        return validationOkProperty.getPropertyName();
    }
    
    public String getValidatedPropertyName()
    {
        if (validatedProperty!=null)
            return validatedProperty.getPropertyName();
        else
            return null;
    }

    public ValidationValueModel getValueModel()
    {
        return model;
    }
    
    /**
     * Each reference is checked for null, so a repeated call removes nothing further.
     */
    public void disconnect()
    {
        if (object!=null)
            ((JavaBean) object).removePropertyChangeListener(this);
        if (model!=null)
            ((JavaBean) model).removePropertyChangeListener(this);
        if (validatedProperty!=null)
            ((JavaBean) validatedProperty).removePropertyChangeListener(this);
        if (validationOkProperty!=null)
            ((JavaBean) validationOkProperty).removePropertyChangeListener(this);

        object = null;
        model = null;
        validatedProperty = null;
        validationOkProperty = null;
    }

    public void ignoreValidation() 
    {
        if (validationOkProperty==null)
            throw new IllegalStateException("Can not set ignore Validation if there is no validationOk Property");

        // only validation messages that are not of type ERROR may be ignored
        Iterator<FormulaError> it  = model.getErrors().iterator();
        // One ERROR-typed message, or any error that is neither validation error type, aborts
        // before the flag is touched. If every message has a type other than ERROR, the loop ends
        // and the flag is written as true.
        while (it.hasNext())
        {
            FormulaError fe = it.next();
            if (fe instanceof ValidationFormulaError)
            {
                if (((ValidationFormulaError) fe).getMessageType().equals(ValidationMessageType.ERROR))
                    throw new IllegalStateException("Can not set ignore Validation if there are validation errors");
            }
            else if (fe instanceof CombinedValidationFormulaError)
            {
                if (((CombinedValidationFormulaError) fe).getMessageType().equals(ValidationMessageType.ERROR))
                    throw new IllegalStateException("Can not set ignore Validation if there are validation errors");                
            }
            else
                throw new IllegalStateException("Can not set ignore Validation if there are validation errors");
        }
        
        resetValidationOkProperty(true);    
    }

    /**
     * The result is true whenever the model has no errors, and with errors it equals the argument.
     * Example: hasErrors true with false gives false, while hasErrors false gives true for either
     * argument.
     */
    private void setValidationOk(boolean validationOk)
    {
        if (model.hasErrors() && !validationOk)
            this.validationOk = false;
        else
            this.validationOk = true;
    }

    public boolean isValidationOk()
    {
        return validationOk;
    }

    @Silent
    private NestedProperty validationOkProperty;
    @Silent
    private NestedProperty validatedProperty;
    @Silent
    private Object object;
    @Silent
    private ValidationValueModel model;
    /**
     * Cached result of setValidationOk, returned by isValidationOk.
     */
    private boolean validationOk;
}
