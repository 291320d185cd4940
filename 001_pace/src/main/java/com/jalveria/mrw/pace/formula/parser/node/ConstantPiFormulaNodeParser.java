/*
 * Parses and writes constant(pi) as one shared ConstantPiFormulaModel. canParse accepts only a
 * single leaf argument whose text is exactly "pi", which mirrors the exclusion in
 * ConstantFormulaNodeParser, so the two constant parsers never both accept such a node.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.ConstantPiFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "constant", style = FormulaStyle.BETWEEN_PARENTHESIS)
public class ConstantPiFormulaNodeParser extends AbstractFormulaNodeParser<ConstantPiFormulaModel> {

	/**
	 * This is public so ConstantFormulaNodeParser can test for and exclude the same text.
	 */
	public static final String PI = "pi";

	/**
	 * One static model is returned for every pi node, so all parsed pi constants are the same
	 * object.
	 */
	private static final ConstantPiFormulaModel CONSTANT_PI_FORMULA_MODEL = new ConstantPiFormulaModel();

	@Override
	public boolean canParse(FormulaNode node) {
		if(super.canParse(node)) {
			if(node.getChilds().size() == 1) {
				if(FormulaParser.instance().isLeaf(node.getChilds().get(0))) {
					// The match is case-sensitive: "PI" is not accepted here and is left to
					// ConstantFormulaNodeParser.
					if(PI.equals(node.getChilds().get(0).getText())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public ConstantPiFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		return CONSTANT_PI_FORMULA_MODEL;
	}

    public void write(Writer writer, ConstantPiFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
    	FormulaParser.instance().write(writer, getNodeParser(), PI, indent);
    }
}
