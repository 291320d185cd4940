/*
 * No-op TransformerContext: lookups always return null and stored values are discarded.
 */
package com.jalveria.mrw.pace.io;

public class AbstractTransformerContext implements TransformerContext {

    @Override
    public String getContextValue(String context) {
        return null;
    }

    @Override
    public void setContextValue(String key, String value) {}

}
