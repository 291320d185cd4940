/*
 * Parses a "subtract" node by recursively parsing every comma-separated child, in source order,
 * into a SubtractBigDecimalFormulaModel, and writes those children back as the argument list.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.SubtractBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(
        formula = "subtract",
        style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class SubtractBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<SubtractBigDecimalFormulaModel> {

    /**
     * This class does not override canParse, so any child count the base class accepts reaches
     * this loop.
     */
    @Override
    public SubtractBigDecimalFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
        SubtractBigDecimalFormulaModel model = new SubtractBigDecimalFormulaModel();
        for (FormulaNode childNode: node.getChilds()) {
            model.addChild(FormulaParser.instance().parseFormula(childNode));
        }

        return model;
    }

    @Override
    public void write(Writer writer, SubtractBigDecimalFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
        // The children are written in their stored order, so parsing and then writing keeps the
        // argument order.
        FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren(), indent);
    }

}
