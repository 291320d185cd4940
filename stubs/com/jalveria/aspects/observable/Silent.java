/*
 * Replaces a library of the maker (com.jalveria.aspects.observable) that cannot be had: a small working
 * replacement written from what its callers need.
 */
package com.jalveria.aspects.observable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an observable bean whose writes fire no property change.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Silent {
}
