/*
 * Parses and writes the one-argument "cos" formula. canParse accepts exactly one child, which may
 * be a leaf or a nested formula. parse recursively parses that child through the shared
 * FormulaParser and makes it the model's only child. write emits that child between parentheses
 * after the formula name.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.CosBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "cos", style = FormulaStyle.BETWEEN_PARENTHESIS)
public class CosBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<CosBigDecimalFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		if(super.canParse(node)) {
			// A second argument is rejected here, so parse can rely on child 0 being the only
			// operand.
			if(node.getChilds().size() == 1) {
				return true;
			}
		}
		return false;
	}

	@Override
	public CosBigDecimalFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		CosBigDecimalFormulaModel formula = new CosBigDecimalFormulaModel();
		FormulaModel model = FormulaParser.instance().parseFormula(node.getChilds().get(0));
		formula.addChild(model);
		return formula;
	}

    public void write(Writer writer, CosBigDecimalFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
    	// Only child 0 is written, matching the single child that parse adds.
    	FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren().get(0), indent);
    }
}
