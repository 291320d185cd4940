/*
 * Parses "scale(n,MODE,child)" into a ScaleBigDecimalFormulaModel holding an int scale, a
 * RoundingMode and one parsed child formula, and writes it back in that order. Failures while
 * reading the first two arguments become an inner exception whose message echoes the call.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.ScaleBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;
import java.math.RoundingMode;

@NodeParser(
        formula = "scale",
        style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class ScaleBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<ScaleBigDecimalFormulaModel> {

    @Override
    public boolean canParse(FormulaNode node) {
        // Exactly three children are needed, and the first two must be leaves because they are
        // read as plain text, not formulas.
        if (super.canParse(node)
                && node.getChilds().size() == 3
                && FormulaParser.instance().isLeaf(node.getChilds().get(0))
                && FormulaParser.instance().isLeaf(node.getChilds().get(1))) {
            return true;
        }

        return false;
    }

    @Override
    public ScaleBigDecimalFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
        int scale;
        RoundingMode roundingMode;
        // parseInt rejects non-integers and RoundingMode.valueOf needs the exact constant name,
        // such as "2" and "HALF_UP". Either failure lands in the broad catch below.
        try {
            scale = Integer.parseInt(node.getChilds().get(0).getText());
            roundingMode = RoundingMode.valueOf(node.getChilds().get(1).getText());
        } catch (Exception e) {
            throw new ScaleBigDecimalFormulaNodeParseException(node, e); 
        }

        ScaleBigDecimalFormulaModel model = new ScaleBigDecimalFormulaModel(scale, roundingMode);
        model.addChild(FormulaParser.instance().parseFormula(node.getChilds().get(2)));

        return model;
    }

    @Override
    public void write(Writer writer, ScaleBigDecimalFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
        // Scale and mode are joined into one argument string, such as "2,HALF_UP", which is
        // written ahead of the single child.
        StringBuilder arguments = new StringBuilder();
        arguments.append(formula.getScale());
        arguments.append(",");
        arguments.append(formula.getRoundingMode());

        FormulaParser.instance().write(writer, getNodeParser(), arguments.toString(), formula.getChildren().get(0), indent);
    }
    
    /**
     * The class is non-static so its constructor can call the enclosing parser's getNodeParser.
     * Its message rebuilds the call with the literal "child" in place of the third argument, for
     * example scale(2,UP,child).
     */
    private final class ScaleBigDecimalFormulaNodeParseException extends FormulaNodeParseException {

        private static final long serialVersionUID = 1L;

        public ScaleBigDecimalFormulaNodeParseException(FormulaNode node, Throwable e) {
            super("Exception while parsing \"" + getNodeParser().formula()
                    + "("
                    + node.getChilds().get(0).getText()
                    + ","
                    + node.getChilds().get(1).getText()
                    + ","
                    + "child"
                    + ")"
                    + "\"", e);
        }
    }
}
