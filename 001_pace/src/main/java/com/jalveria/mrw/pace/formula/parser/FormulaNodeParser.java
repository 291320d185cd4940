/*
 * Contract for a formula model parser: canParse tests a node, parse builds the model from it, and
 * write outputs a model at an indent level.
 */
package com.jalveria.mrw.pace.formula.parser;

import com.jalveria.mrw.pace.formula.model.FormulaModel;

import java.io.IOException;
import java.io.Writer;

public interface FormulaNodeParser<T extends FormulaModel> {
		
	public void write(Writer writer, T model, int indent) throws IOException, FormulaNodeParseException;

	public T parse(FormulaNode node) throws FormulaNodeParseException;

	public boolean canParse(FormulaNode node);
	
}
