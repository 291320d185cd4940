/*
 * Builds an OrConditionFormulaModel from or(a, b, ...), parsing each comma-separated argument
 * recursively and adding it as a child, and writes the child list back through
 * FormulaParser.instance(). Only the base canParse applies, so no argument count is enforced here.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.OrConditionFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "or", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class OrConditionFormulaNodeParser extends
		AbstractFormulaNodeParser<OrConditionFormulaModel> {

	@Override
	public OrConditionFormulaModel parse(FormulaNode node)
			throws FormulaNodeParseException {
		OrConditionFormulaModel formula = new OrConditionFormulaModel();
		// Arguments are added in the order the node lists them, which is the order write emits.
		for (FormulaNode childNode : node.getChilds()) {
			formula.addChild(
					FormulaParser.instance().parseFormula(childNode));
		}
		return formula;
	}

	@Override
	public void write(Writer writer, OrConditionFormulaModel formula, int indent)
			throws IOException, FormulaNodeParseException {
		FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren(), indent);
	}
}
