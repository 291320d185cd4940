/*
 * Parses and writes a one-argument "constant" formula holding a typed literal in the form
 * "<dataType>:<value>". parse converts the text through FormulaParser.parseDataType and caches the
 * resulting model by the value's class and value text, so equal literals share one
 * ConstantFormulaModel. Every null result returns the shared nullModel. write finds the data-type
 * name for the constant's class and formats the value. The literal "pi" is left to
 * ConstantPiFormulaNodeParser, which uses the same formula name.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.ConstantFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.DataTypeConverterException;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@NodeParser(formula = "constant", style = FormulaStyle.BETWEEN_PARENTHESIS)
public class ConstantFormulaNodeParser extends AbstractFormulaNodeParser<ConstantFormulaModel> {

	// shared model returned for every null constant
	private ConstantFormulaModel nullModel = new ConstantFormulaModel(null);

	/**
	 * This is a two-level cache. The outer key is the runtime class of the parsed constant, and
	 * the inner key is the trimmed text after the colon.
	 */
	private Map<Class<?>, Map<String, ConstantFormulaModel>> cache = new HashMap<Class<?>, Map<String, ConstantFormulaModel>>();

	@Override
	public boolean canParse(FormulaNode node) {
		if(super.canParse(node)) {
			if(node.getChilds().size() == 1) {
				if(FormulaParser.instance().isLeaf(node.getChilds().get(0))) {
					// Excluding "pi" here means this parser and ConstantPiFormulaNodeParser never
					// both accept the same constant(...) node.
					if(!ConstantPiFormulaNodeParser.PI.equals(node.getChilds().get(0).getText())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public ConstantFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
		// split[0] holds the data-type name and split[1] the value text used as the cache key.
		// StringUtils.split treats adjacent colons as one separator and drops empty tokens.
		String[] split = StringUtils.split(node.getChilds().get(0).getText(), ":");
		try {
			Object constant = FormulaParser.instance().parseDataType(node.getChilds().get(0).getText());
			if(constant == null) {
				return nullModel;
			}
			// The key includes the converted value's class, so the same value text under two data
			// types that produce different classes gives two separate models.
			if(!cache.containsKey(constant.getClass())) {
				cache.put(constant.getClass(), new HashMap<String, ConstantFormulaModel>());
			}
			String value = split[1].trim();
			// The first parse of a value text creates the model. Later parses of the same text and
			// class return that same instance, so parsing one literal twice yields one object.
			if(!cache.get(constant.getClass()).containsKey(split[1].trim())) {
				cache.get(constant.getClass()).put(value,  new ConstantFormulaModel(constant));
			}
			return cache.get(constant.getClass()).get(value);
		}
		catch(DataTypeConverterException e) {
			throw new ConstantFormulaNodeParseException(node.getChilds().get(0).getText(), e);
		}
	}

    public void write(Writer writer, ConstantFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
    	if(formula.getConstant() != null) {
        	String dataType = FormulaParser.instance().getDataTypeForClazz(formula.getConstant().getClass());
        	try {
        		// The output is the data type, a colon and the formatted value, the same shape
        		// that parse splits on.
        		FormulaParser.instance().write(writer, getNodeParser(), dataType, ":", FormulaParser.instance().formatDataType(dataType, formula.getConstant()), indent);
        	}
        	catch(DataTypeConverterException e) {
        		throw new ConstantFormulaNodeParseException(formula.getBeanName(), e);
        	}
    	}
		else {
			// A null constant is written with the literal text null.
			FormulaParser.instance().write(writer, getNodeParser(), "null", indent);
		}
    }

    /**
     * Each constructor quotes the text in formula form through asString with this parser's
     * annotation, so error messages show constant(...) as written.
     */
    private final class ConstantFormulaNodeParseException extends FormulaNodeParseException {
		private static final long serialVersionUID = 1L;

        public ConstantFormulaNodeParseException(String text) {
            super("Exception while parsing \"" + FormulaParser.instance().asString(ConstantFormulaNodeParser.this.getNodeParser(), text) + "\": not well-formed");
        }

		public ConstantFormulaNodeParseException(String text, Throwable e) {
			super("Exception while parsing \"" + FormulaParser.instance().asString(ConstantFormulaNodeParser.this.getNodeParser(), text) + "\"", e);
		}

		public ConstantFormulaNodeParseException(String text, String message) {
			super("Exception while parsing \"" + FormulaParser.instance().asString(ConstantFormulaNodeParser.this.getNodeParser(), text) + "\": " + message);
		}
	}
}
