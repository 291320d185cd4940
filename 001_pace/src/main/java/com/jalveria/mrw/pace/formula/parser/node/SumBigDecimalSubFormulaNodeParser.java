/*
 * Parses "sumSubFormula(listProperty, subFormulaName[, flag])" into a SumBigDecimalSubFormulaModel
 * holding the list property, the name of the sub-formula and an ignore-null flag. write mirrors
 * this, adding the flag only when it is true, since parse treats a missing flag as false.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.SumBigDecimalSubFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.BooleanUtils;

@NodeParser(
        formula = "sumSubFormula",
        style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class SumBigDecimalSubFormulaNodeParser extends AbstractFormulaNodeParser<SumBigDecimalSubFormulaModel> {

    @Override
    public boolean canParse(FormulaNode node) {
        // Two or three children are accepted: the two names plus the optional flag.
        if (super.canParse(node)
                && node.getChilds().size() >= 2
                && node.getChilds().size() <= 3) {
            return true;
        }
        
        return false;
    }
    
    @Override
    public SumBigDecimalSubFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
        boolean ignoreNullValues = false;
        if (node.getChilds().size() == 3) {
            try {
            // Only the exact texts "true" and "false" pass. Anything else, for example "yes",
            // throws IllegalArgumentException, which is turned into FormulaNodeParseException.
            ignoreNullValues = BooleanUtils.toBoolean(node.getChilds().get(2).getText(), Boolean.TRUE.toString(), Boolean.FALSE.toString());
            } catch (IllegalArgumentException e) {
                throw new FormulaNodeParseException("Exception while parsing \"" + node + "\"", e);
            }
        }

        // Both names are kept as interned raw text; the sub-formula name is stored, not parsed or
        // resolved here.
        return new SumBigDecimalSubFormulaModel(node.getChilds().get(0).getText().intern(), node.getChilds().get(1).getText().intern(), ignoreNullValues);
    }

    @Override
    public void write(Writer writer, SumBigDecimalSubFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
        List<Object> children = new ArrayList<Object>();
        children.add(formula.getListPropertyName());
        children.add(formula.getSubFormulaName());
        if (formula.isIgnoreNullValues()) {
            children.add(formula.isIgnoreNullValues());
        }

        FormulaParser.instance().write(writer, getNodeParser(), children, indent);
    }

}
