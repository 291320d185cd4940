/*
 * Replaces a library of the maker (com.jalveria.aspects.observable) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.aspects.observable;

/**
 * Gives the runnables run before and after each delivery of a property change event.
 */
public interface BeforeAndAfterFireHandler {

	Runnable getBeforeFireRunnable();

	Runnable getAfterFireRunnable();
}
