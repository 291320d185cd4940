/*
 * Handles andPure(...) with comma-separated arguments, building one child model per argument and
 * writing the children back in the same order. Nested arguments are parsed and written through the
 * shared FormulaParser instance.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.AndConditionPureFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

import static com.jalveria.mrw.pace.formula.parser.FormulaParser.instance;
import static com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED;

@NodeParser(formula = "andPure", style = BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class AndConditionPureFormulaNodeParser extends AbstractFormulaNodeParser<AndConditionPureFormulaModel> {

	/* (non-Javadoc)
	 * @see com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser#parse(com.jalveria.mrw.pace.formula.parser.FormulaNode)
	 */
	@Override
	public AndConditionPureFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		AndConditionPureFormulaModel ret = new AndConditionPureFormulaModel();
		// Each argument becomes a child in source order; no child-count limit is added beyond the
		// base canParse.
		for (FormulaNode child : node.getChilds()) {
			ret.addChild(instance().parseFormula(child));
		}
		return ret;
	}

	@Override
	public void write(Writer w, AndConditionPureFormulaModel formula, int ind) throws IOException, FormulaNodeParseException {
		// The full child list is written in order, so a parsed and rewritten formula keeps its
		// argument order.
		instance().write(w, getNodeParser(), formula.getChildren(), ind);
	}

}
