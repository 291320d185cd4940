/*
 * Parses and writes the "isNull" formula, which wraps one sub-formula and can also carry a
 * comparison type and a validation message type. parse reads the leading arguments as enum names
 * and defaults the comparison to EQ. It always parses the last child as the wrapped formula. write
 * reverses this: it leaves out EQ and a null message type, so a formula with only defaults is
 * written back in the plain parenthesised form. canParse limits the node to one to three children,
 * which are the only sizes parse handles.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.formula.model.CompareToNullFormulaModel;
import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;
import com.jalveria.util.CompareType;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "isNull", style = FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class CompareToNullFormulaNodeParser extends AbstractFormulaNodeParser<CompareToNullFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		if(super.canParse(node)) {
			// One child is the formula alone. Two children add either a compare type or a message
			// type, and three add both, in that order.
			if(node.getChilds().size() >= 1 && node.getChilds().size() <= 3) {
				return true;
			}
		}
		return false;
	}

	@Override
	public CompareToNullFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		CompareType compareType = CompareType.EQ;
		ValidationMessageType messageType = null;
		if(node.getChilds().size() > 1) {
			try {
				if(node.getChilds().size() == 2) {
					try {
						// With two children the first argument may belong to either enum. It is
						// tried as a CompareType first and only on failure as a
						// ValidationMessageType, so a name valid in both enums is read as a
						// compare type.
						compareType = CompareType.valueOf(node.getChilds().get(0).getText());
					}
					catch(IllegalArgumentException e) {
						messageType = ValidationMessageType.valueOf(node.getChilds().get(0).getText());
					}
				}
				else if(node.getChilds().size() == 3) {
					compareType = CompareType.valueOf(node.getChilds().get(0).getText());
					messageType = ValidationMessageType.valueOf(node.getChilds().get(1).getText());
				}
			}
			catch(IllegalArgumentException e) {
				// Reached when an argument names no constant of the expected enum, including the
				// ValidationMessageType fallback in the two-child case.
				throw new FormulaNodeParseException("Exception while parsing \"" + node + "\"", e);
			}
		}
		CompareToNullFormulaModel formula = new CompareToNullFormulaModel(compareType, messageType);
		// The wrapped formula is always the last child, whatever the argument count: index 0 for
		// one child, 1 for two, 2 for three.
		FormulaModel model = FormulaParser.instance().parseFormula(node.getChilds().get(node.getChilds().size() - 1));
		formula.addChild(model);
		return formula;
	}

    public void write(Writer writer, CompareToNullFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
    	StringBuilder arguments = new StringBuilder();
    	// A non-EQ compare type plus a message type gives the arguments
    	// "<compareType>,<messageType>", which parse reads back as the three-child form.
    	if(!CompareType.EQ.equals(formula.getCompareType())) {
    		arguments.append(formula.getCompareType());
    	}
    	if(formula.getMessageType() != null) {
    		if(arguments.length() > 0) {
    			arguments.append(",");
    		}
    		arguments.append(formula.getMessageType());
    	}
    	if(arguments.length() > 0) {
        	FormulaParser.instance().write(writer, getNodeParser(), arguments.toString(), formula.getChildren().get(0), indent);
    	}
    	else {
    		// With no arguments only the formula name and child are written, which parse reads
    		// back as the one-child case with EQ and no message type.
    		FormulaParser.instance().write(writer, FormulaStyle.BETWEEN_PARENTHESIS, getNodeParser().formula(), formula.getChildren().get(0), indent);
    	}
    }
}
