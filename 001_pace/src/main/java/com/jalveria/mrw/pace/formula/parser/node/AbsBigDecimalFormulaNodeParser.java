/*
 * Handles the abs function with one argument in parentheses. canParse narrows the base check to a
 * single child, parse wraps that child's recursively parsed formula in the model, and write emits
 * it back through the shared FormulaParser instance.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.AbsBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

import static com.jalveria.mrw.pace.formula.parser.FormulaParser.instance;
import static com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS;

@NodeParser(formula = "abs", style = BETWEEN_PARENTHESIS)
public class AbsBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<AbsBigDecimalFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		// Exactly one argument is required, so abs() and abs(a,b) are rejected here and parse can
		// read child 0 without a size check.
		if (super.canParse(node) && node.getChilds().size() == 1) {		
			return true;
		}
		return false;
	}

	@Override
	public AbsBigDecimalFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		AbsBigDecimalFormulaModel ret = new AbsBigDecimalFormulaModel();
		ret.addChild(instance().parseFormula(node.getChilds().get(0)));
		return ret;
	}

	@Override
	public void write(Writer w, AbsBigDecimalFormulaModel formula, int ind) throws IOException, FormulaNodeParseException {
		// Only the first model child is written, matching the single child that parse adds.
		instance().write(w, getNodeParser(), formula.getChildren().get(0), ind);		
	}

}
