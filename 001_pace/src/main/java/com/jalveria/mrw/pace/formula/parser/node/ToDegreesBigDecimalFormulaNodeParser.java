/*
 * Maps a one-argument toDegrees call to a ToDegreesBigDecimalFormulaModel and back. canParse
 * admits only nodes with exactly one child. parse turns that child into the model's sole nested
 * formula, and write emits that formula through FormulaParser.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.ToDegreesBigDecimalFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(formula = "toDegrees", style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS)
public class ToDegreesBigDecimalFormulaNodeParser extends AbstractFormulaNodeParser<ToDegreesBigDecimalFormulaModel> {

	@Override
    public boolean canParse(final FormulaNode node) {
        // Requiring exactly one child lets parse read index 0 without checking the size.
        if(super.canParse(node) && node.getChilds().size() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public ToDegreesBigDecimalFormulaModel parse(final FormulaNode node) throws FormulaNodeParseException {
        final ToDegreesBigDecimalFormulaModel formula = new ToDegreesBigDecimalFormulaModel();
        // The argument is parsed recursively, so it may itself be any formula FormulaParser
        // accepts.
        formula.addChild(FormulaParser.instance().parseFormula(node.getChilds().get(0)));
        return formula;
    }

    @Override
    public void write(final Writer writer, final ToDegreesBigDecimalFormulaModel formula, final int indent) throws IOException, FormulaNodeParseException {
        // Writes just the first child; a model from parse has exactly one.
        FormulaParser.instance().write(writer, getNodeParser(), formula.getChildren().get(0), indent);
    }
}
