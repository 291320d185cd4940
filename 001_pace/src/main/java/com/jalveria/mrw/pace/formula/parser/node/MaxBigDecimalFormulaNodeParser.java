/*
 * Builds a MaxBigDecimalFormulaModel from max(a, b, ...) by parsing every comma-separated argument
 * as a formula and adding each as a child. Only the base canParse applies, so any argument count
 * is accepted, and write passes the whole child list back to the parser for comma-separated
 * output.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.model.MaxBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "max", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class MaxBigDecimalFormulaNodeParser extends
		AbstractFormulaNodeParser<MaxBigDecimalFormulaModel> {

	@Override
	public MaxBigDecimalFormulaModel parse(FormulaNode node)
			throws FormulaNodeParseException {
		MaxBigDecimalFormulaModel formula = new MaxBigDecimalFormulaModel();
		for (FormulaNode childNode : node.getChilds()) {
			// Each argument goes back through parseFormula, so nesting such as max(x, min(y, z))
			// yields a child model rather than text.
			FormulaModel child = FormulaParser.instance().parseFormula(childNode);
			formula.addChild(child);
		}
		return formula;
	}

	@Override
	public void write(Writer writer, MaxBigDecimalFormulaModel formula, int indent)
			throws IOException, FormulaNodeParseException {
		FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren(), indent);
	}
}
