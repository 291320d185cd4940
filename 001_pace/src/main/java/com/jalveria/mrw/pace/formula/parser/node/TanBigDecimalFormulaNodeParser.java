/*
 * Maps a one-argument tan call to a TanBigDecimalFormulaModel and back. canParse admits only nodes
 * with exactly one child. parse turns that child into the model's only nested formula, and write
 * emits that formula again through FormulaParser.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.TanBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "tan", style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS)
public class TanBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<TanBigDecimalFormulaModel> {

    @Override
    public boolean canParse(final FormulaNode node) {
        // The single-argument check lets parse read index 0 without checking the size itself.
        if(super.canParse(node) && node.getChilds().size() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public TanBigDecimalFormulaModel parse(final FormulaNode node) throws FormulaNodeParseException {
        final TanBigDecimalFormulaModel formula = new TanBigDecimalFormulaModel();
        // Whatever the argument is, a literal or a nested call, FormulaParser parses it
        // recursively.
        formula.addChild(FormulaParser.instance().parseFormula(node.getChilds().get(0)));
        return formula;
    }

    @Override
    public void write(final Writer writer, final TanBigDecimalFormulaModel formula, final int indent) throws IOException, FormulaNodeParseException {
        // Writes only the first child; a model built by parse holds exactly one.
        FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren().get(0), indent);
    }

}
