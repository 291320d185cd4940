/*
 * Parses a "class" formula that names a model class by its fully qualified name and builds it by
 * reflection. The first argument must be a leaf holding the class name. The class is loaded,
 * created through its no-argument constructor and cast to AbstractFormulaModel, and every
 * remaining argument is parsed recursively as a child of the new model. Writing such models back
 * to text is not supported.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.AbstractFormulaModel;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "class", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class GenericFormulaNodeParser extends AbstractFormulaNodeParser<AbstractFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		if(super.canParse(node)) {
			if(node.getChilds().size() >= 1
					&& FormulaParser.instance().isLeaf(node.getChilds().get(0))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public AbstractFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		String className = node.getChilds().get(0).getText();
		try {
			Class<?> formulaClass = Class.forName(className);
			// A loaded class that is not an AbstractFormulaModel fails at this cast with
			// ClassCastException, which none of the catch blocks below handle.
			AbstractFormulaModel formula = (AbstractFormulaModel)formulaClass.newInstance();
			// The loop starts at 1 because child 0 is the class name. For example, class(X,a,b)
			// builds an X whose children are a and then b.
			for(int childIndex = 1; childIndex < node.getChilds().size(); childIndex++) {
				FormulaModel child = FormulaParser.instance().parseFormula(node.getChilds().get(childIndex));
				formula.addChild(child);
			}
			return formula;
		} catch (ClassNotFoundException e) {
			// Reflection failures are rethrown unchecked, not as FormulaNodeParseException, so
			// callers that catch only the checked parse exception will not intercept them.
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

    public void write(Writer writer, AbstractFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
    	throw new UnsupportedOperationException("write not implemented for GenericFormulaNodeParser");
    }
}
