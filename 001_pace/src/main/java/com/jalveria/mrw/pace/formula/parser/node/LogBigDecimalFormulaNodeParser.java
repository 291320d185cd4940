/*
 * Handles log(...) with a single argument, which is parsed recursively through
 * FormulaParser.instance() into any formula model and stored as the only child of a
 * LogBigDecimalFormulaModel; write emits that child between parentheses.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.LogBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "log", style = FormulaStyle.BETWEEN_PARENTHESIS)
public class LogBigDecimalFormulaNodeParser extends
		AbstractFormulaNodeParser<LogBigDecimalFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		// Refusing any count but one is what parse and write rely on when they touch index 0
		// alone.
		if (super.canParse(node) && node.getChilds().size() == 1) {
			return true;
		}
		return false;
	}

	@Override
	public LogBigDecimalFormulaModel parse(FormulaNode node)
			throws FormulaNodeParseException {
		LogBigDecimalFormulaModel formula = new LogBigDecimalFormulaModel();
		// The argument is a full formula, not text, so an argument such as max(a, b) becomes a
		// nested model rather than a string.
		formula.addChild(
				FormulaParser.instance().parseFormula(node.getChilds().get(0)));
		return formula;
	}

	
	@Override
	public void write(Writer writer, LogBigDecimalFormulaModel formula, int indent)
			throws IOException, FormulaNodeParseException {
		FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren().get(0), indent);
	}

}
