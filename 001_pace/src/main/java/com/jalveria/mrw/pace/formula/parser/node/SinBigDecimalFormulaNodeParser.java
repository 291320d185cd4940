/*
 * Parses a one-argument "sin" node into a SinBigDecimalFormulaModel whose only child is the
 * argument, parsed recursively through FormulaParser. write puts that child back inside the same
 * parentheses.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.SinBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(
        formula = "sin",
        style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS)
public class SinBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<SinBigDecimalFormulaModel> {

    @Override
    public boolean canParse(FormulaNode node) {
        // Any other argument count is declined here, which is why parse can read index 0 without a
        // size check.
        if (super.canParse(node)
                && node.getChilds().size() == 1) {
            return true;
        }

        return false;
    }

    @Override
    public SinBigDecimalFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
        SinBigDecimalFormulaModel model = new SinBigDecimalFormulaModel();
        model.addChild(FormulaParser.instance().parseFormula(node.getChilds().get(0)));

        return model;
    }

    @Override
    public void write(Writer writer, SinBigDecimalFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
        // Only the first child is written, matching the single child that parse adds.
        FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren().get(0), indent);
    }

}
