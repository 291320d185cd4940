/*
 * Contract for a lookup table parser: canParse tests a node, parse builds the table from it, and
 * write outputs a table at an indent level.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.mrw.pace.formula.lookup.LookupTable;

import java.io.IOException;
import java.io.Writer;

public interface LookupNodeParser<T extends LookupTable> {
	
	public void write(Writer writer, T model, int indent) throws IOException, FormulaNodeParseException;
	
	public T parse(FormulaNode node) throws FormulaNodeParseException;
	
	public boolean canParse(FormulaNode node);

}
