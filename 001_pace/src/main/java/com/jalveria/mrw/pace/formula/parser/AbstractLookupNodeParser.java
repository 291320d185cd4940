/*
 * Base for lookup table parsers; canParse asks FormulaParser whether the node matches the formula
 * named by the LookupParser annotation on the concrete class.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.mrw.pace.formula.lookup.LookupTable;

public abstract class AbstractLookupNodeParser<T extends LookupTable> implements
		LookupNodeParser<T> {

	@Override
	public boolean canParse(FormulaNode node) {
		return FormulaParser.instance().isFormula(node,getLookupParser().formula());
	}
	
	protected LookupParser getLookupParser() {
		return this.getClass().getAnnotation(LookupParser.class);
	}

}
