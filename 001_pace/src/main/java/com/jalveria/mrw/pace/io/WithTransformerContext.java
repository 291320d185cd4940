/*
 * Lets an object hold and expose an AbstractTransformerContext.
 */
package com.jalveria.mrw.pace.io;

public interface WithTransformerContext {
    void setContext(AbstractTransformerContext context);
    AbstractTransformerContext getContext();
}
