/*
 * Runtime-visible class annotation naming the formula a lookup parser handles;
 * AbstractLookupNodeParser reads it by reflection in canParse.
 */
package com.jalveria.mrw.pace.formula.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface LookupParser {
	public String formula();
}
