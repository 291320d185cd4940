/*
 * Converts an "if" node of the formula tree into an IfFormulaModel and writes that model back in
 * IF_STYLE. Every child node is handed back to FormulaParser.instance().parseFormula, so each part
 * of the if can be any nested formula, and write gives the whole child list to the same parser.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.model.IfFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "if", style = FormulaStyle.IF_STYLE)
public class IfFormulaNodeParser extends AbstractFormulaNodeParser <IfFormulaModel>  {

	@Override
	public IfFormulaModel parse(FormulaNode node)
			throws FormulaNodeParseException {
		IfFormulaModel formula = new IfFormulaModel();
		// Source order is kept, and no argument count is checked beyond the base canParse.
		for (FormulaNode childNode : node.getChilds()) {
			FormulaModel child = FormulaParser.instance().parseFormula(childNode);
			formula.addChild(child);
		}
		return formula;
	}

	@Override
	public void write(Writer writer, IfFormulaModel formula, int indent)
			throws IOException, FormulaNodeParseException {
		FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren(), indent);
	}
}
