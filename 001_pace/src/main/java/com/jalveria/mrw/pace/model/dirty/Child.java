package com.jalveria.mrw.pace.model.dirty;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * this annotation flags field to be considered as a pace object and 
 * copied recursively to new situation to be child of the containing bean after this bean 
 * (set with other Object, runs deep copy on Object before setting)
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Child {

}
