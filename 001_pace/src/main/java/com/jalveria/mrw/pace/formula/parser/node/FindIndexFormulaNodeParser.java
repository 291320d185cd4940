/*
 * Parses and writes "findIndex", which takes a list property name, a sub-formula name and an
 * optional flag for ignoring null values. The two names are kept as strings and not parsed as
 * sub-formulas, so canParse requires the first two arguments to be leaves. write emits the flag
 * only when it is true. A false flag therefore round-trips as the two-argument form, where parse
 * defaults it to false.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.FindIndexFormulaModel;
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

@NodeParser(formula = "findIndex", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class FindIndexFormulaNodeParser extends AbstractFormulaNodeParser<FindIndexFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		if(super.canParse(node)) {
			// Two or three arguments are accepted. The optional third is not checked as a leaf
			// here; parse reads its text directly.
			if(node.getChilds().size() >= 2 && node.getChilds().size() <= 3 && FormulaParser.instance().isLeaf(node.getChilds().get(0))
					&& FormulaParser.instance().isLeaf(node.getChilds().get(1))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public FindIndexFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		boolean ignoreNullValues = false;
		if(node.getChilds().size() == 3) {
			try {
				// Only the exact, case-sensitive strings "true" and "false" are accepted. Any
				// other text, such as "yes" or "TRUE", makes BooleanUtils throw
				// IllegalArgumentException.
				ignoreNullValues = BooleanUtils.toBoolean(node.getChilds().get(2).getText(), Boolean.TRUE.toString(), Boolean.FALSE.toString());
			}
			catch(IllegalArgumentException e) {
				throw new FindIndexFormulaFormulaNodeParseException(node, e);
			}
		}
		// The names are interned so that equal names from different parsed formulas share one
		// String instance.
		return new FindIndexFormulaModel(node.getChilds().get(0).getText().intern(), node.getChilds().get(1).getText().intern(), ignoreNullValues);
	}

    public void write(Writer writer, FindIndexFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
    	List<Object> childs = new ArrayList<Object>();
    	childs.add(formula.getListPropertyName());
    	childs.add(formula.getSubFormulaName());

    	// false is the default, so it is left out. true is added as a Boolean and written as the
    	// third argument.
    	if(formula.isIgnoreNullValues()) {
    		childs.add(formula.isIgnoreNullValues());
    	}

    	FormulaParser.instance().write(writer, getNodeParser(), childs, indent);
    }

	private final class FindIndexFormulaFormulaNodeParseException extends FormulaNodeParseException {
		private static final long serialVersionUID = 1L;

		public FindIndexFormulaFormulaNodeParseException(FormulaNode node, Throwable e) {
			// This exception is only created from parse's three-child branch, so child index 2
			// always exists when the message is built.
			super("Exception while parsing \""
					+ FindIndexFormulaNodeParser.this.getNodeParser().formula() + "("
					+ node.getChilds().get(0).getText() + ","
					+ node.getChilds().get(1).getText() + ","
					+ node.getChilds().get(2).getText() + ")"
					+ "\"", e);
		}
	}
}
