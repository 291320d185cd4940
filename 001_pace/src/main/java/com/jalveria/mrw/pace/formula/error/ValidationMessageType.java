package com.jalveria.mrw.pace.formula.error;

/**
 * Arten von Validierungsmeldungen
 * 
 */
public enum ValidationMessageType {

    /** Fehler */
    ERROR, /** Warnung */
    /**
     * Only two kinds exist, so a switch over this enum needs just these two cases.
     */
    WARNING
}
