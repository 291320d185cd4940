/*
 * Maps size(...) with one list property name to a ListSizeFormulaModel and writes it back as that
 * name between parentheses; the argument is kept as text and is never parsed as a nested formula.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.ListSizeFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "size", style = FormulaStyle.BETWEEN_PARENTHESIS)
public class ListSizeFormulaNodeParser extends AbstractFormulaNodeParser<ListSizeFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		// Requiring exactly one argument on top of the base check is what lets parse read index 0
		// without further checks.
		if (super.canParse(node) && node.getChilds().size() == 1) {
			return true;
		}
		return false;
	}

	@Override
	public ListSizeFormulaModel parse(FormulaNode node)
			throws FormulaNodeParseException {
		
		// intern() lets every equal name share one String, e.g. all size(items) models refer to
		// the same "items".
		return new ListSizeFormulaModel(node.getChilds().get(0).getText().intern());
	}

	@Override
	public void write(Writer writer, ListSizeFormulaModel formula, int indent)
			throws IOException, FormulaNodeParseException {
		FormulaParser.instance().write(writer, getNodeParser(), formula.getListPropertyName(), indent);
	}
}
