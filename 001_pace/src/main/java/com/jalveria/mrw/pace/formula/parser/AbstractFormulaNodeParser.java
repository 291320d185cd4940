/*
 * Base for formula node parsers whose canParse accepts a node only when FormulaParser matches it
 * against both the formula and the style of the NodeParser annotation on the concrete class.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.mrw.pace.formula.model.FormulaModel;

public abstract class AbstractFormulaNodeParser<T extends FormulaModel> implements
		FormulaNodeParser<T> {

	@Override
	public boolean canParse(FormulaNode node) {
		if (FormulaParser.instance().isFormula(node,getNodeParser()) && FormulaParser.instance().isStyle(node,getNodeParser())) {
			return true;
		}
		return false;
	}
	
	protected NodeParser getNodeParser() {
		return this.getClass().getAnnotation(NodeParser.class);
	}

}
