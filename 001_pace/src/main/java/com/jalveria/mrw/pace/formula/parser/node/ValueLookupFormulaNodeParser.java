/*
 * Parses a lookup call whose first argument names a lookup table and whose other arguments are
 * property names, optionally closed by a nested functionProperties(...) group of function property
 * names. parse collects both name lists, builds the model, then has FormulaParser attach the table
 * by name. write rebuilds the same text from the table's bean name and the properties. If there
 * are function names, it puts their group on its own indented line.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.ValueLookupFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@NodeParser(formula = "lookup", style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS)
public class ValueLookupFormulaNodeParser extends AbstractFormulaNodeParser<ValueLookupFormulaModel> {

	@Override
    public boolean canParse(final FormulaNode node) {
        // Needs the table name as a leaf plus at least one more child, so the last child read in
        // parse is never the table name.
        if(super.canParse(node) && node.getChilds().size() > 1 && FormulaParser.instance().isLeaf(node.getChilds().get(0))) {
            return true;
        }
        return false;
    }

    @Override
    public ValueLookupFormulaModel parse(final FormulaNode node) throws FormulaNodeParseException {
        final List<String> properties = new ArrayList<String>();
        final FormulaNode lastChild = node.getChilds().get(node.getChilds().size() - 1);
        
        // Stays empty when there is no functionProperties group; write checks the size to skip the
        // group.
        List<String> functionPropertyNames = Collections.emptyList();
        // A non-leaf last child is accepted only as functionProperties, and any other nested
        // formula is malformed. For example, lookup(rates,country,year,functionProperties(f1))
        // yields properties [country, year] and function names [f1].
        if (!FormulaParser.instance().isLeaf(lastChild)) {
        	if (!FormulaParser.instance().isFormula(lastChild, "functionProperties")) {
        		throw new FormulaNodeParseException(new StringBuilder("Exception while parsing \"").append(node).append("\": malformed").toString());
        	}
        	// Skips index 0, the table name, and the last child, which holds the function names.
        	// With only the table and the group, the property list stays empty.
        	for(int i = 1; i < node.getChilds().size() - 1; i++) {
	            properties.add(node.getChilds().get(i).getText().intern());
	        }
	        functionPropertyNames = new ArrayList<>();
			for (int i = 0 ; i < lastChild.getChilds().size() ; i++) {
				functionPropertyNames.add(lastChild.getChilds().get(i).getText().intern());
			}
        } else {
	    	// With a leaf last child, every child after the table name is a property.
	    	for(int i = 1; i < node.getChilds().size(); i++) {
	            properties.add(node.getChilds().get(i).getText().intern());
	        }
		}
        
        final ValueLookupFormulaModel formula = new ValueLookupFormulaModel(properties, functionPropertyNames);
        // The table is attached by name after the model is built, not passed to the constructor.
        FormulaParser.instance().setLookupTable(formula, node.getChilds().get(0).getText());
        return formula;
    }

    @Override
    public void write(final Writer writer, final ValueLookupFormulaModel formula, final int indent) throws IOException, FormulaNodeParseException {
    	StringBuilder arguments = new StringBuilder();
        arguments.append(formula.getLookupTable().getBeanName());
        for(final String property : formula.getProperties()) {
        	arguments.append(",");
        	arguments.append(property);
        }
        // The group goes on a new line indented two more than the call, with the names
        // comma-separated and no trailing comma.
        if (formula.getFunctionPropertyNames().size() > 0) {
	        arguments.append(",");
	        arguments.append("\n");
	        arguments.append(FormulaParser.instance().asText(indent + 2));
	        arguments.append("functionProperties");
			arguments.append("(");
	        for (int i = 0 ; i < formula.getFunctionPropertyNames().size() ; i++) {
	        	if (i > 0) arguments.append(",");
	        	arguments.append(formula.getFunctionPropertyNames().get(i));
	        }
	        arguments.append(")");
        }
        FormulaParser.instance().write(writer, getNodeParser(), arguments.toString(), indent);
    }

}
