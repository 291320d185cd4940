/*
 * Replaces a library of the maker (com.jalveria.aspects.observable) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.aspects.observable;

/**
 * A {@link JavaBean} whose implementation is supplied by the ObservableAspect. Every {@link Observable} class
 * implements it.
 */
public interface AspectJavaBean extends JavaBean {
}
