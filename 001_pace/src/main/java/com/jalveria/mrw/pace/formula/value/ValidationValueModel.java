package com.jalveria.mrw.pace.formula.value;

/**
 * Interface for formula value models that use validation.
 *
 */
public interface ValidationValueModel extends ValueModel {
    
    /**
     * Gets the name of the property that is validated.
     * 
     * @return the name of the property that is validated
     */
    String getValidatedProperty();
}
