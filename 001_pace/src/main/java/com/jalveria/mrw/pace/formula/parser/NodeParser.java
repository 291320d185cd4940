/*
 * Runtime-visible class annotation giving the formula and style a node parser handles;
 * AbstractFormulaNodeParser reads both in canParse.
 */
package com.jalveria.mrw.pace.formula.parser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value = ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface NodeParser {
	public String formula();
	public FormulaParser.FormulaStyle style();
}
