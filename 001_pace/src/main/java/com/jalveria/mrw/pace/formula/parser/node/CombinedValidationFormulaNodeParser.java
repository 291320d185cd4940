/*
 * Handles combinedValidation(...), whose first argument names a ValidationMessageType and whose
 * remaining arguments are formulas. parse turns the first child into the model's message type and
 * the rest into child models. write rebuilds the same argument list with the message type in
 * front, so the output has the shape parse expects.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.formula.model.CombinedValidationFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import static com.jalveria.mrw.pace.formula.parser.FormulaParser.instance;
import static com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED;

@NodeParser(formula="combinedValidation",style=BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class CombinedValidationFormulaNodeParser extends AbstractFormulaNodeParser<CombinedValidationFormulaModel> {
	

	@Override
	public boolean canParse(FormulaNode node) {
		// At least two children are required: the message type plus at least one formula.
		if (super.canParse(node) && node.getChilds().size() >= 2 ) {		
			return true;
		}
		return false;
	}

	@Override
	public CombinedValidationFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		ValidationMessageType messageType;
		try {
			// The raw text must match a constant name exactly; anything else becomes a
			// FormulaNodeParseException naming the node.
			messageType = ValidationMessageType.valueOf(node.getChilds().get(0).getText());
		} catch (IllegalArgumentException e) {
			throw new FormulaNodeParseException("Exception while parsing \"" + node + "\"", e);
		}
		CombinedValidationFormulaModel ret = new CombinedValidationFormulaModel(messageType);
		// Starts at index 1 because child 0 was consumed as the message type.
		for (int i=1;i<node.getChilds().size();i++) {
			ret.addChild(instance().parseFormula(node.getChilds().get(i)));
		}
		return ret;
	}


	@Override
	public void write(Writer w, CombinedValidationFormulaModel formula, int ind) throws IOException, FormulaNodeParseException {
		// Capacity is one more than the children, to hold the message type placed first as parse
		// expects.
		List<Object> newChildren = new ArrayList<Object>(formula.getChildren().size()+1);
		newChildren.add(formula.getMessageType());
		newChildren.addAll(formula.getChildren());
		instance().write(w, getNodeParser(), newChildren, ind);
	}

}
