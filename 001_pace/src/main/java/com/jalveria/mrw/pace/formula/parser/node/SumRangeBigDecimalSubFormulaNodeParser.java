/*
 * Turns a sumRangeSubFormula call into a SumRangeBigDecimalSubFormulaModel and writes it back. The
 * second leading argument is stored as a sub-formula name instead of a sub-property name. canParse
 * checks that there are two to six children and that the first two are leaves. parse reads the
 * inclusion and the null-value flag by fixed position and adds the last two children as nested
 * formulas. write leaves out arguments that still hold their defaults, so parse and write agree on
 * positions.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.Inclusion;
import com.jalveria.mrw.pace.formula.model.SumRangeBigDecimalSubFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.BooleanUtils;

@NodeParser(formula = "sumRangeSubFormula", style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class SumRangeBigDecimalSubFormulaNodeParser extends AbstractFormulaNodeParser<SumRangeBigDecimalSubFormulaModel> {
	
	/**
	 * Inclusion assumed when the call has fewer than five children. It is also the value write
	 * skips when the flag is false.
	 */
	private static final Inclusion DEFAULT_INCLUSION = Inclusion.INCLUDE_FROM;
	
	@Override
    public boolean canParse(final FormulaNode node) {
        // Leaves the inclusion and flag texts unchecked; parse rejects bad values by throwing the
        // wrapped exception.
        if(super.canParse(node) && node.getChilds().size() >= 2 && node.getChilds().size() <= 6 && FormulaParser.instance().isLeaf(node.getChilds().get(0)) && FormulaParser.instance().isLeaf(node.getChilds().get(1))) {
            return true;
        }
        return false;
    }
	
	@Override
    public SumRangeBigDecimalSubFormulaModel parse(final FormulaNode node) throws FormulaNodeParseException {
        Inclusion inclusion = DEFAULT_INCLUSION;
        boolean ignoreNullValues = false;
        // With five children, child 2 is the inclusion; with six, child 3 is also the flag. Four
        // children means defaults plus two nested formulas.
        if (node.getChilds().size() >= 5) {
        	try {
        		// Needs an exact Inclusion constant name; any other text throws and is reported
        		// through the node's first argument.
        		inclusion = Inclusion.valueOf(node.getChilds().get(2).getText());
        	} catch (final Exception e) {
        		throw new SumRangeBigDecimalSubFormulaNodeParseException(node, e);
        	}
        }
        if (node.getChilds().size() == 6) {
        	try {
        		// Accepts exactly "true" or "false". Other text makes BooleanUtils throw, which
        		// becomes the parse exception below.
        		ignoreNullValues = BooleanUtils.toBoolean(node.getChilds().get(3).getText(), Boolean.TRUE.toString(), Boolean.FALSE.toString());
        	} catch (final Exception e) {
        		throw new SumRangeBigDecimalSubFormulaNodeParseException(node, e);
        	}
        }
        // Interned so equal list and sub-formula names share one String instance.
        final SumRangeBigDecimalSubFormulaModel formula = new SumRangeBigDecimalSubFormulaModel(node.getChilds().get(0).getText().intern(), node.getChilds().get(1).getText().intern(), ignoreNullValues, inclusion);
        // Always takes the last two children; for example, with five children, children 3 and 4.
        for(int i = node.getChilds().size() - 2; i < node.getChilds().size(); i++) {
        	formula.addChild(FormulaParser.instance().parseFormula(node.getChilds().get(i)));
        }
        return formula;
    }
	
	@Override
    public void write(final Writer writer, final SumRangeBigDecimalSubFormulaModel formula, final int indent) throws IOException, FormulaNodeParseException {
		StringBuilder arguments = new StringBuilder();
		arguments.append(formula.getListPropertyName());
		arguments.append(",");
		arguments.append(formula.getSubFormulaName());
		// Writes the inclusion when it is not the default, or when the flag must follow it. The
		// flag is written only when true, since false is the parse default.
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
	 * The class is an inner class so getNodeParser() can supply the formula name; the message
	 * lists the first argument followed by ",children".
	 */
	private final class SumRangeBigDecimalSubFormulaNodeParseException extends FormulaNodeParseException {
		private static final long serialVersionUID = 1L;
	    public SumRangeBigDecimalSubFormulaNodeParseException(final FormulaNode node, final Throwable e) {
			super(
					new StringBuilder("Exception while parsing \"").append(getNodeParser().formula()).append("(").append(node.getChilds().get(0).getText()).append(",children").append(")").append("\"").toString()
				  , e
			);
		}
	}
	
}
