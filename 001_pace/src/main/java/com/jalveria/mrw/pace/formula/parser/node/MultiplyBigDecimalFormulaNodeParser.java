/*
 * Turns multiply(a, b, ...) into a MultiplyBigDecimalFormulaModel, parsing each comma-separated
 * argument as a nested formula and adding it as a child. With no override of canParse, the
 * argument count is left to the base check, and write gives the whole child list to
 * FormulaParser.instance() for output.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.MultiplyBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "multiply", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class MultiplyBigDecimalFormulaNodeParser extends
		AbstractFormulaNodeParser<MultiplyBigDecimalFormulaModel> {

	@Override
	public MultiplyBigDecimalFormulaModel parse(FormulaNode node)
			throws FormulaNodeParseException {
		MultiplyBigDecimalFormulaModel formula = new MultiplyBigDecimalFormulaModel();
		// Children keep argument order; an argument such as pow(x, 2) becomes a nested model
		// through parseFormula, not a string.
		for (FormulaNode childNode : node.getChilds()) {
			formula.addChild(
					FormulaParser.instance().parseFormula(childNode));
		}
		return formula;
	}

	@Override
	public void write(Writer writer, MultiplyBigDecimalFormulaModel formula, int indent)
			throws IOException, FormulaNodeParseException {
		FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren(), indent);
	}
}
