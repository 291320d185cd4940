/*
 * Reads a "subFormula" node naming another formula, with an optional property and optional
 * name=value variables, into a SubFormulaModel. canParse accepts only the shapes parse handles: a
 * leaf name first; then a variable, a leaf, or a parenthesized single leaf such as prop(x) as the
 * second child; and only variables from the third child on. parseVariables collects the variables
 * in key order, and the name and property texts are interned.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.SubFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.TreeMap;

@NodeParser(
        formula = "subFormula",
        style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS)
public class SubFormulaNodeParser extends AbstractFormulaNodeParser<SubFormulaModel> {

    /**
     * The pattern is matched against the whole leaf text: word characters, one '=', then word
     * characters, with either side possibly empty. So "a=1" and "a=" qualify but "a=b=c" does not.
     */
    private static final String VARIABLE_ASSIGNMENT_PATTERN = "\\w*=\\w*";

    @Override
    public boolean canParse(FormulaNode node) {
        if (super.canParse(node)
                && FormulaParser.instance().isLeaf(node.getChilds().get(0))
                && (node.getChilds().size() < 2
                || nodeIsVariable(node.getChilds().get(1))
                || FormulaParser.instance().isLeaf(node.getChilds().get(1))
                || (node.getChilds().get(1).getChilds().size() == 1
                && FormulaParser.instance().isLeaf(node.getChilds().get(1).getChilds().get(0))
                && FormulaParser.instance().isStyle(node.getChilds().get(1), FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS)))
                && (node.getChilds().size() < 3
                || allChildrenAreVariables(2, node))) {
            return true;
        }

        return false;
    }

    @Override
    public SubFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
        String formulaName = null;
        String property = null;
        Map<String, String> variables = null;
        if (node.getChilds().size() > 0) {
            formulaName = node.getChilds().get(0).getText().intern();
        }

        if (node.getChilds().size() > 1) {
            // A variable in second place means there is no property and the variables start at
            // index 1. The null check below relies on this to avoid parsing them twice.
            if (nodeIsVariable(node.getChilds().get(1))) {
                variables = parseVariables(1, node);
            } else if (node.getChilds().get(1).getChilds().size() == 0) {
                property = node.getChilds().get(1).getText().intern();
            } else {
                // A parenthesized second child is flattened back to text; a child "items" with the
                // inner leaf "0" gives the property "items(0)".
                property = (node.getChilds().get(1).getText() + "(" + node.getChilds().get(1).getChilds().get(0).getText() + ")").intern();
            }
        }

        if (node.getChilds().size() > 2 && variables == null) {
            variables = parseVariables(2, node);
        }

        return new SubFormulaModel(formulaName, property, variables);
    }

    private boolean allChildrenAreVariables(int startIdx, FormulaNode node) {
        for (int idx = startIdx; idx < node.getChilds().size(); idx++) {
            if (!nodeIsVariable(node.getChilds().get(idx))) {
                return false;
            }
        }

        return true;
    }

    private boolean nodeIsVariable(FormulaNode node) {
        if (FormulaParser.instance().isLeaf(node)
                && node.getText().matches(VARIABLE_ASSIGNMENT_PATTERN)) {
            return true;
        }

        return false;
    }

    private Map<String, String> parseVariables(int startIdx, FormulaNode node) {
        Map<String, String> variables = new TreeMap<String, String>();
        for (int idx = startIdx; idx < node.getChilds().size(); idx++) {
            FormulaNode child = node.getChilds().get(idx);
            // Limit -1 keeps a trailing empty value, so "a=" yields ["a",""] and values[1] exists.
            // If a key repeats, the TreeMap keeps its last value.
            String[] values = child.getText().split("=", -1);
            variables.put(values[0], values[1]);
        }

        return variables;
    }

    @Override
    public void write(Writer writer, SubFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
        // Only the formula name and, when present, the property are emitted.
        if (formula.getPropertyName() != null) {
            FormulaParser.instance().write(writer, getNodeParser(), formula.getFormulaName(), ",", formula.getPropertyName(), indent);
        } else {
            FormulaParser.instance().write(writer, getNodeParser(), formula.getFormulaName(), indent);
        }
    }
}
