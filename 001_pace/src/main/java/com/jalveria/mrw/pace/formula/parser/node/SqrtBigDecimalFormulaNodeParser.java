/*
 * Builds a SqrtBigDecimalFormulaModel from a "sqrt" node with exactly one argument, which is
 * parsed recursively as a formula and stored as the model's only child. write emits that child
 * back inside the parentheses.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.SqrtBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(
        formula = "sqrt",
        style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS)
public class SqrtBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<SqrtBigDecimalFormulaModel> {

    @Override
    public boolean canParse(FormulaNode node) {
        // Rejecting every other child count guarantees that parse finds a child at index 0.
        if (super.canParse(node)
                && node.getChilds().size() == 1) {
            return true;
        }

        return false;
    }

    @Override
    public SqrtBigDecimalFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
        SqrtBigDecimalFormulaModel model = new SqrtBigDecimalFormulaModel();
        model.addChild(FormulaParser.instance().parseFormula(node.getChilds().get(0)));

        return model;
    }

    @Override
    public void write(Writer writer, SqrtBigDecimalFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
        // The model holds one child, added by parse, so only index 0 is written.
        FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren().get(0), indent);
    }
}
