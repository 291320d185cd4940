/*
 * Handles compare(type, [messageType], [allowNulls], left, right). The first argument is a
 * CompareType name, the last two are the compared formulas, and up to two optional flags sit
 * between them. parse decodes the flags by argument count, and write emits only the flags that
 * differ from what parse would assume, so written text reads back to the same settings.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.formula.model.CompareFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.NodeParser;
import com.jalveria.util.CompareType;

import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.BooleanUtils;

import static com.jalveria.mrw.pace.formula.parser.FormulaParser.instance;
import static com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED;

@NodeParser(formula = "compare", style = BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class CompareFormulaNodeParser extends AbstractFormulaNodeParser<CompareFormulaModel> {

	@Override
	public boolean canParse(FormulaNode node) {
		// Three to five arguments: the type and two operands, plus at most two flags.
		if (super.canParse(node) && node.getChilds().size() >= 3 && node.getChilds().size() <= 5) {		
			return true;
		}
		return false;
	}

	@Override
	public CompareFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		CompareType compareType;
		ValidationMessageType messageType = null;
		boolean allowNulls = false;
		try {
			compareType = CompareType.valueOf(node.getChilds().get(0).getText());
			if (node.getChilds().size() > 3) {
				// messageType or allowNulls given
				if (node.getChilds().size() == 5) {
					// 5 children, messageType and allowNulls given
					messageType = ValidationMessageType.valueOf(node.getChilds().get(1).getText());
					// With both flags present, allowNulls must read exactly "true" or "false";
					// otherwise toBoolean throws IllegalArgumentException, which becomes a
					// FormulaNodeParseException below.
					allowNulls = BooleanUtils.toBoolean(node.getChilds().get(2).getText(), Boolean.TRUE.toString(), Boolean.FALSE.toString());
				} else {
					// 4 children, messageType or allowNulls given
					try {
						// With four arguments the extra one is first tried as a message type, and
						// if that works allowNulls defaults to true; otherwise it must be a
						// boolean, e.g. compare(T, false, a, b) gives no message type and
						// allowNulls false.
						messageType = ValidationMessageType.valueOf(node.getChilds().get(1).getText());
						allowNulls = true;
					} catch (IllegalArgumentException e) {
						allowNulls = BooleanUtils.toBoolean(node.getChilds().get(1).getText(), Boolean.TRUE.toString(), Boolean.FALSE.toString());
					}
				}
			}
		} catch (IllegalArgumentException e) {
			throw new FormulaNodeParseException("Exception while parsing \"" + node + "\"", e);
		}
		CompareFormulaModel ret = new CompareFormulaModel(compareType, messageType, allowNulls);
		// The operands are always the last two children: indices 1 and 2 for three arguments, 3
		// and 4 for five.
		for (int i=node.getChilds().size()-2;i<node.getChilds().size();i++) {
			ret.addChild(instance().parseFormula(node.getChilds().get(i)));
		}
		return ret;
	}


	@Override
	public void write(Writer w, CompareFormulaModel formula, int ind) throws IOException, FormulaNodeParseException {
		StringBuilder extraParams = new StringBuilder(formula.getCompareType().name());
		// A message type is written, and allowNulls follows it only when false, because four
		// arguments with a message type already imply true.
		if (formula.getMessageType() != null) {
			extraParams.append(",");
			extraParams.append(formula.getMessageType());
			if (!formula.isAllowNulls()) {
				extraParams.append(",");
				extraParams.append(formula.isAllowNulls());				
			}
		} else if (formula.isAllowNulls()) {
			// Without a message type, allowNulls is written only when true, since three arguments
			// already mean false.
			extraParams.append(",");
			extraParams.append(formula.isAllowNulls());
		}
		// The flags go as one pre-joined string ahead of the two operands.
		instance().write(w, getNodeParser(), extraParams.toString(), formula.getChildren(), ind);
	}


}
