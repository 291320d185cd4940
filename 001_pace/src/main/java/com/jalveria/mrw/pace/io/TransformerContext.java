/*
 * Reads and writes string context values by string key.
 */
package com.jalveria.mrw.pace.io;

public interface TransformerContext {
    String getContextValue(String key);
    void setContextValue(String key, String value);
}
