/*
 * Turns property(name) and property(name, flag) nodes into PropertyFormulaModel objects and writes
 * them back. The name is either a plain leaf or a leaf with one parenthesised %...% argument,
 * which parse flattens into one string. Each parser instance caches models by name and flag, so
 * repeated parses of the same property return the same object.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.model.PropertyFormulaModel;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.FormulaParser.FormulaStyle;
import com.jalveria.mrw.pace.formula.parser.NodeParser;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;

@NodeParser(formula = "property", style = FormulaStyle.BETWEEN_PARENTHESIS)
public class PropertyFormulaNodeParser extends
		AbstractFormulaNodeParser<PropertyFormulaModel> {

	// Key:propertyName Value:Map with Key:ignoreInvalidPropertyName
	private Map<String,Map<Boolean,PropertyFormulaModel>> cache = new HashMap<String,Map<Boolean,PropertyFormulaModel>>();
	
	@Override
	public boolean canParse(FormulaNode node) {
		// The second argument is the optional ignore flag; its text is not checked here, so a bad
		// flag fails only in parse.
		if (super.canParse(node) && node.getChilds().size() >= 1 && node.getChilds().size() <= 2) {
			if (FormulaParser.instance().isLeaf(node.getChilds().get(0))) {
				return true;
			} else {
				// syntax: name(%table%)
				if (node.getChilds().get(0).getChilds().size() == 1
						&& FormulaParser.instance().isStyle(node.getChilds().get(0), FormulaStyle.BETWEEN_PARENTHESIS)
						&& FormulaParser.instance().isLeaf(node.getChilds().get(0).getChilds().get(0))
						&& node.getChilds().get(0).getChilds().get(0)
								.getText().startsWith("%")
						&& node.getChilds().get(0).getChilds().get(0)
								.getText().endsWith("%")) {
					// For example property(name(%table%)) passes: its first argument name has the
					// single leaf %table% in parenthesis style.
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public PropertyFormulaModel parse(FormulaNode node)
			throws FormulaNodeParseException {
		String property;
		// A childless first argument is a plain name; otherwise, for name(%table%), the name and
		// its one child are joined into "name(%table%)" and interned.
		if (node.getChilds().get(0).getChilds().size() == 0)
			property = node.getChilds().get(0).getText().intern();
		else
			property = new StringBuilder(String.valueOf(node.getChilds().get(0).getText()))
					.append("(")
					.append(node.getChilds().get(0)
							.getChilds().get(0).getText()).append(")")
					.toString().intern();
		// Only exact "true" or "false" matches; other text throws IllegalArgumentException
		// straight out of parse.
		final boolean ignoreInvalidPropertyName = node.getChilds().size() == 1 ? false
				: BooleanUtils.toBoolean(node.getChilds().get(1).getText(),
						Boolean.TRUE.toString(), Boolean.FALSE.toString());
		// Voor beide waarden van ignoreInvalidPropertyName, een Formulemodel
		// maken.
		Map<Boolean,PropertyFormulaModel> cacheItem = cache.get(property);
		// The inner map is made on the first parse of a name and then holds up to two models, one
		// per flag value.
		if(cacheItem==null){
			cacheItem = new HashMap<Boolean,PropertyFormulaModel>(1);
			cache.put(property, cacheItem);
		}
		PropertyFormulaModel formulaModel = cacheItem
				.get(ignoreInvalidPropertyName);
		// So property(price) parsed twice returns the same model, while property(price, true) gets
		// its own.
		if(formulaModel==null){
			formulaModel = new PropertyFormulaModel(
					property, ignoreInvalidPropertyName);
			cacheItem.put(ignoreInvalidPropertyName, formulaModel);
		}
		return formulaModel;
	}

	@Override
	public void write(Writer writer, PropertyFormulaModel formula, int indent)
			throws IOException, FormulaNodeParseException {
		// The ignore flag is written as the second argument only when it is true, as parse reads a
		// missing one as false.
		if (formula.isIgnoreInvalidPropertyName()) {
			FormulaParser.instance().write(writer, getNodeParser(), formula.getPropertyName(), ",",
					Boolean.TRUE.toString(), indent);
		} else {
			FormulaParser.instance().write(writer, getNodeParser(), formula.getPropertyName(), indent);
		}
	}
}
