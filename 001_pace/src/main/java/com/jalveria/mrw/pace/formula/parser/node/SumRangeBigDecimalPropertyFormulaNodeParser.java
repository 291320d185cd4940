/*
 * Turns a sumRange call into a SumRangeBigDecimalPropertyFormulaModel and writes such a model back
 * as text. canParse accepts two to six children, the first two of which must be leaves. parse
 * reads those two as the list and sub-property names, reads an optional inclusion and null-value
 * flag by position, and takes the last two children as nested formulas. write emits only the
 * optional arguments that differ from the defaults, so text it writes reads back to the same
 * settings.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.Inclusion;
import com.jalveria.mrw.pace.formula.model.SumRangeBigDecimalPropertyFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.BooleanUtils;

@NodeParser(formula = "sumRange", style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class SumRangeBigDecimalPropertyFormulaNodeParser extends AbstractFormulaNodeParser<SumRangeBigDecimalPropertyFormulaModel> {

	/**
	 * Inclusion used when the call has fewer than five children. write omits the inclusion
	 * argument when the model holds this value and the flag is false.
	 */
	private static final Inclusion DEFAULT_INCLUSION = Inclusion.INCLUDE_FROM;
	
	@Override
    public boolean canParse(final FormulaNode node) {
        // Only the shape is checked here. The inclusion and flag texts are checked in parse, so
        // bad values surface as parse exceptions rather than as a refusal to parse.
        if(super.canParse(node) && node.getChilds().size() >= 2 && node.getChilds().size() <= 6 && FormulaParser.instance().isLeaf(node.getChilds().get(0)) && FormulaParser.instance().isLeaf(node.getChilds().get(1))) {
            return true;
        }
        return false;
    }
	
	@Override
    public SumRangeBigDecimalPropertyFormulaModel parse(final FormulaNode node) throws FormulaNodeParseException {
        Inclusion inclusion = DEFAULT_INCLUSION;
        boolean ignoreNullValues = false;
        // Positions are fixed: with five or six children, child 2 is the inclusion name, and with
        // six, child 3 is the flag. With two to four children no optional argument is read.
        if (node.getChilds().size() >= 5) {
        	try {
        		// The enum lookup needs the exact constant name. An unknown name throws, and the
        		// exception is wrapped with the node's first argument.
        		inclusion = Inclusion.valueOf(node.getChilds().get(2).getText());
        	} catch (final Exception e) {
        		throw new SumRangeBigDecimalPropertyFormulaNodeParseException(node, e);
        	}
        }
        if (node.getChilds().size() == 6) {
        	try {
        		// Only the exact texts "true" and "false" are accepted. Any other text, "TRUE"
        		// included, makes BooleanUtils throw, and that is wrapped here.
        		ignoreNullValues = BooleanUtils.toBoolean(node.getChilds().get(3).getText(), Boolean.TRUE.toString(), Boolean.FALSE.toString());
        	} catch (final Exception e) {
        		throw new SumRangeBigDecimalPropertyFormulaNodeParseException(node, e);
        	}
        }
        // Interning makes equal names share one String instance across parsed formulas.
        final SumRangeBigDecimalPropertyFormulaModel formula = new SumRangeBigDecimalPropertyFormulaModel(node.getChilds().get(0).getText().intern(), node.getChilds().get(1).getText().intern(), ignoreNullValues, inclusion);
        // The last two children become the formula's children whatever the count: with six
        // children these are children 4 and 5, and with two they are children 0 and 1.
        for(int i = node.getChilds().size() - 2; i < node.getChilds().size(); i++) {
        	formula.addChild(FormulaParser.instance().parseFormula(node.getChilds().get(i)));
        }
        return formula;
    }
	
	@Override
    public void write(final Writer writer, final SumRangeBigDecimalPropertyFormulaModel formula, final int indent) throws IOException, FormulaNodeParseException {
		StringBuilder arguments = new StringBuilder();
		arguments.append(formula.getListPropertyName());
		arguments.append(",");
		arguments.append(formula.getSubPropertyName());
		// This writes two, three or four arguments, and the two nested children then make four,
		// five or six, matching the positions parse reads. A true flag forces the inclusion to be
		// written even at its default, because the flag is positional.
		if (!DEFAULT_INCLUSION.equals(formula.getInclusion()) || formula.isIgnoreNullValues()) {
			arguments.append(",");
			arguments.append(formula.getInclusion());
			if (formula.isIgnoreNullValues()) {
				arguments.append(",");
				arguments.append(formula.isIgnoreNullValues());
			}
		}
        FormulaParser.instance().write(writer, getNodeParser(), arguments.toString(), formula.getChildren(), indent);
    }
	
	/**
	 * The class is non-static so it can call getNodeParser() on the enclosing parser to name the
	 * formula. The message shows only the first argument, e.g. sumRange(items,children).
	 */
	private final class SumRangeBigDecimalPropertyFormulaNodeParseException extends FormulaNodeParseException {
		private static final long serialVersionUID = 1L;
	    public SumRangeBigDecimalPropertyFormulaNodeParseException(final FormulaNode node, final Throwable e) {
			super(
					new StringBuilder("Exception while parsing \"").append(getNodeParser().formula()).append("(").append(node.getChilds().get(0).getText()).append(",children").append(")").append("\"").toString()
				  , e
			);
		}
	}
	
}
