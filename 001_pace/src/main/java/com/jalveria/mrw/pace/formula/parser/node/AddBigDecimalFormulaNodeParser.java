/*
 * Handles add(...) with comma-separated arguments, turning each argument node into a child model
 * and writing the children back in the same style. Both directions go through the shared
 * FormulaParser instance, which recurses into the nested formulas.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.AddBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

import static com.jalveria.mrw.pace.formula.parser.FormulaParser.instance;
import static com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED;

@NodeParser(formula = "add", style = BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class AddBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<AddBigDecimalFormulaModel> {

	/* (non-Javadoc)
	 * @see com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser#parse(com.jalveria.mrw.pace.formula.parser.FormulaNode)
	 */
	@Override
	public AddBigDecimalFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		AddBigDecimalFormulaModel ret = new AddBigDecimalFormulaModel();
		// Children are parsed in source order and appended, so operand order in the model matches
		// the text; no child-count check is added beyond the base canParse.
		for (FormulaNode child : node.getChilds()) {
			ret.addChild(instance().parseFormula(child));
		}
		return ret;
	}

	@Override
	public void write(Writer w, AddBigDecimalFormulaModel formula, int ind) throws IOException, FormulaNodeParseException {
		// Every child is passed in list order, mirroring the order in which parse built them.
		instance().write(w, getNodeParser(), formula.getChildren(), ind);
	}

}
