/*
 * Parses and writes the comma-separated "divide" formula. This class does not override canParse,
 * so the accepted argument count is whatever the inherited check allows. parse recursively parses
 * every child in order, and write passes all of the model's children back to FormulaParser.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.DivideBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "divide", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class DivideBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<DivideBigDecimalFormulaModel> {

	@Override
	public DivideBigDecimalFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		DivideBigDecimalFormulaModel formula = new DivideBigDecimalFormulaModel();
		// Children are attached in source order, which keeps the first argument first in the
		// model, as the order of operands in a division requires.
		for(FormulaNode childNode : node.getChilds()) {
			FormulaModel model = FormulaParser.instance().parseFormula(childNode);
			formula.addChild(model);
		}
		return formula;
	}

    public void write(Writer writer, DivideBigDecimalFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
       	FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren(), indent);
    }
}
