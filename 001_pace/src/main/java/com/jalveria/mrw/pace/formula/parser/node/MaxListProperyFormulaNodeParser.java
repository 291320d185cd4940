/*
 * Handles maxList(list, subProperty[, ignoreNulls]): the first two arguments are kept as interned
 * text, and an optional third is read as a strict boolean. write rebuilds the arguments and leaves
 * out a false flag, which parse reads back as false.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.MaxListPropertyFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;

@NodeParser(formula = "maxList", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class MaxListProperyFormulaNodeParser extends
		AbstractFormulaNodeParser<MaxListPropertyFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		// Two or three arguments whose first two are leaves, since parse reads their text
		// directly; maxList(items, max(a, b)) is refused.
		if (super.canParse(node)
				&& node.getChilds().size() >= 2
				&& node.getChilds().size() <= 3
				&& FormulaParser.instance().isLeaf(node.getChilds().get(0))
				&& FormulaParser.instance().isLeaf(node.getChilds().get(1))) {
			return true;
		}
		return false;
	}

	@Override
	public MaxListPropertyFormulaModel parse(FormulaNode node)
			throws FormulaNodeParseException {
		// Two arguments mean nulls are not ignored.
		boolean ignoreNullValues = false;
		if (node.getChilds().size() == 3) {
			try {
				// Only the exact text "true" or "false" matches; anything else, such as "TRUE",
				// throws IllegalArgumentException, rewrapped below with the node text.
				ignoreNullValues = BooleanUtils
						.toBoolean(node.getChilds().get(2).getText(),
								Boolean.TRUE.toString(),
								Boolean.FALSE.toString());
			} catch (IllegalArgumentException e) {
				throw new FormulaNodeParseException("Exception while parsing \""
						+ node + "\"", e);
			}
		}
		return new MaxListPropertyFormulaModel(node.getChilds().get(0).getText()
				.intern(), node.getChilds().get(1).getText().intern(),
				ignoreNullValues);
	}

	@Override
	public void write(Writer writer, MaxListPropertyFormulaModel formula, int indent)
			throws IOException, FormulaNodeParseException {
		List<Object> children = new ArrayList<Object>();
		children.add(formula.getListPropertyName());
		children.add(formula.getSubPropertyName());
		// A false flag is dropped, so the written form stays at two arguments.
		if (formula.isIgnoreNullValues()) {
			children.add(formula.isIgnoreNullValues());
		}
		FormulaParser.instance().write(writer, getNodeParser(), children, indent);
	}
}
