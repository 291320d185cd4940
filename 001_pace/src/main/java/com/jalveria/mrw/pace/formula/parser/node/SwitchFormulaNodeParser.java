/*
 * Parses a switch call into a SwitchFormulaModel that holds each argument as a parsed child
 * formula, and writes it back by passing the same children list to the shared FormulaParser. With
 * no canParse override here, which nodes are accepted, including how many arguments, rests on the
 * inherited check.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.SwitchFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "switch", style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class SwitchFormulaNodeParser extends AbstractFormulaNodeParser<SwitchFormulaModel> {

    @Override
    public SwitchFormulaModel parse(final FormulaNode node) throws FormulaNodeParseException {
        final SwitchFormulaModel formula = new SwitchFormulaModel();
        // Children are added in text order, and write emits the model's list in that order, so a
        // round trip keeps the argument order.
        for(final FormulaNode childNode : node.getChilds()) {
            formula.addChild(FormulaParser.instance().parseFormula(childNode));
        }
        return formula;
    }

    @Override
    public void write(final Writer writer, final SwitchFormulaModel formula, final int indent) throws IOException, FormulaNodeParseException {
        FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren(), indent);
    }

}
