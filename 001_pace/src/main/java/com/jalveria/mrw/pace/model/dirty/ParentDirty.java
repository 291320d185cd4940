/*
 * Runtime-retained marker annotation with no attributes, placeable on fields and methods, readable
 * by reflection.
 */
package com.jalveria.mrw.pace.model.dirty;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface ParentDirty {

}
