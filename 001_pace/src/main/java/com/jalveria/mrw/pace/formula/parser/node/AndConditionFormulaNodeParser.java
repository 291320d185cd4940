/*
 * Handles and(...) with comma-separated arguments, building one child model per argument and
 * writing the children back in the same order. Recursion into each argument is delegated to the
 * shared FormulaParser instance for both parsing and writing.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.AndConditionFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

import static com.jalveria.mrw.pace.formula.parser.FormulaParser.instance;
import static com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED;

@NodeParser(formula = "and", style = BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class AndConditionFormulaNodeParser extends AbstractFormulaNodeParser<AndConditionFormulaModel> {

	/* (non-Javadoc)
	 * @see com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser#parse(com.jalveria.mrw.pace.formula.parser.FormulaNode)
	 */
	@Override
	public AndConditionFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		AndConditionFormulaModel ret = new AndConditionFormulaModel();
		// Each argument is parsed recursively and kept in source order; no child-count limit is
		// added beyond the base canParse.
		for (FormulaNode child : node.getChilds()) {
			ret.addChild(instance().parseFormula(child));
		}
		return ret;
	}

	@Override
	public void write(Writer w, AndConditionFormulaModel formula, int ind) throws IOException, FormulaNodeParseException {
		// All children are handed over in list order, so the written text lists the arguments as
		// parse read them.
		instance().write(w, getNodeParser(), formula.getChildren(), ind);
	}

}
