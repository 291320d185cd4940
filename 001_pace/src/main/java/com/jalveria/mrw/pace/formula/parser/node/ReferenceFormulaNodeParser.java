/*
 * Resolves a one-argument "ref" node to whatever model FormulaParser's getFormulaReferenceModel
 * returns for the argument's text, so the result type comes from that lookup rather than from this
 * parser. Writing is refused with UnsupportedOperationException.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.FormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;

@NodeParser(
        formula = "ref",
        style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS)
public class ReferenceFormulaNodeParser extends AbstractFormulaNodeParser<FormulaModel> {

    @Override
    public boolean canParse(FormulaNode node) {
        if (super.canParse(node)
                && node.getChilds().size() == 1) {
            return true;
        }

        return false;
    }

    @Override
    public FormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
        // The argument is used as raw text; it is not parsed as a formula itself.
        return FormulaParser.instance().getFormulaReferenceModel(node.getChilds().get(0).getText());
    }

    @Override
    public void write(Writer writer, FormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
        throw new UnsupportedOperationException("write not supported");
    }
    
}
