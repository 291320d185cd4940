/*
 * Parses and writes a "constant" formula whose value comes from a factory: the first argument is
 * an application-context bean name and the second a method name on that bean. It shares the
 * "constant" name with the single-argument constant parsers, and canParse selects it only for
 * exactly two leaf arguments. write does not store the bean name; it looks it up again from the
 * factory bean's class, so the round trip depends on that type mapping to one bean.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.ConstantFactoryFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;
import com.jalveria.util.ApplicationContextHelper;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

@NodeParser(formula = "constant", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class ConstantFactoryFormulaNodeParser extends AbstractFormulaNodeParser<ConstantFactoryFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		if(super.canParse(node)) {
			if(node.getChilds().size() == 2) {
				// Both arguments must be leaves because they are used as raw text and not parsed
				// as sub-formulas.
				if(FormulaParser.instance().isLeaf(node.getChilds().get(0))) {
					if(FormulaParser.instance().isLeaf(node.getChilds().get(1))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public ConstantFactoryFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		// The bean is looked up when the formula is parsed. The second argument's text goes to the
		// model as the factory method name.
		ConstantFactoryFormulaModel formula = new ConstantFactoryFormulaModel(
				ApplicationContextHelper.getBean(node.getChilds().get(0).getText()),
				node.getChilds().get(1).getText());
		return formula;
	}

    public void write(Writer writer, ConstantFactoryFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
    	// The bean name is recovered by the factory bean's type. More than one match would make
    	// the name ambiguous, so writing fails instead.
    	String[] beanNames = ApplicationContextHelper.getApplicationContext().getBeanNamesForType(formula.getFactoryBean().getClass());
    	if(beanNames.length > 1) {
    		throw new FormulaNodeParseException("Found more than one bean of type " + formula.getFactoryBean().getClass().getSimpleName());
    	}
    	List<Object> childs = new ArrayList<Object>();
    	childs.add(beanNames[0]);
    	// The model exposes the factory method as an object with a name, and that name is written
    	// back as the second argument.
    	childs.add(formula.getFactoryMethod().getName());
    	FormulaParser.instance().write(writer, getNodeParser(), childs, indent);
    }
}
