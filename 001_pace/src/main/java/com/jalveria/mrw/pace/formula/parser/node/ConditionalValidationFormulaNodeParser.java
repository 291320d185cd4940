/*
 * Parses and writes the "conditionalValidation" formula, which takes exactly two sub-formulas.
 * parse recursively parses each child through the shared FormulaParser instance and attaches the
 * results in source order. write passes the model's children back to FormulaParser, which writes
 * them comma-separated.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.ConditionalValidationFormulaModel;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "conditionalValidation", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class ConditionalValidationFormulaNodeParser extends AbstractFormulaNodeParser<ConditionalValidationFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		if(super.canParse(node)) {
			// parse does not check the count itself, so this guard is what keeps the model at
			// exactly two children.
			if(node.getChilds().size() == 2) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ConditionalValidationFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		ConditionalValidationFormulaModel formula = new ConditionalValidationFormulaModel();
		// Children are added in source order, so the first and second arguments keep their
		// positions in the model.
		for(FormulaNode childNode : node.getChilds()) {
			FormulaModel model = FormulaParser.instance().parseFormula(childNode);
			formula.addChild(model);
		}
		return formula;
	}

    public void write(Writer writer, ConditionalValidationFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
    	FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren(), indent);
    }
}
