/*
 * Parses pow(a, b) into a PowBigDecimalFormulaModel with two children, each parsed recursively as
 * a formula, and writes both back as comma-separated arguments through FormulaParser.instance().
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.PowBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "pow", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class PowBigDecimalFormulaNodeParser extends
		AbstractFormulaNodeParser<PowBigDecimalFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		// Exactly two arguments on top of the base check, so pow(a) and pow(a, b, c) are refused.
		if (super.canParse(node) && node.getChilds().size() == 2) {
			return true;
		}
		return false;
	}

	@Override
	public PowBigDecimalFormulaModel parse(FormulaNode node)
			throws FormulaNodeParseException {
		PowBigDecimalFormulaModel formula = new PowBigDecimalFormulaModel();
		// The loop keeps argument order, so for pow(a, b) child 0 comes from a and child 1 from b,
		// the order write passes on.
		for (FormulaNode childNode : node.getChilds()) {
			formula.addChild(
					FormulaParser.instance().parseFormula(childNode));
		}
		return formula;
	}

	@Override
	public void write(Writer writer, PowBigDecimalFormulaModel formula, int indent)
			throws IOException, FormulaNodeParseException {
		FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren(), indent);
	}
}
