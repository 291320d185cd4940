/*
 * Turns a "rangeValidation" node with five to seven comma-separated children into a
 * RangeValidationFormulaModel and writes such a model back. The first three children give the
 * validation type, the message type and the inclusion type. An optional fourth child of exactly
 * "true" or "false" sets whether null values are ignored, and every later child is parsed
 * recursively through FormulaParser as a sub-formula. write emits the same order and adds the
 * boolean only when it is false, matching the true default that parse assumes when the flag is
 * absent.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.error.ValidationMessageType;
import com.jalveria.mrw.pace.formula.model.RangeValidationFormulaModel;
import com.jalveria.mrw.pace.formula.model.ValidationTypeFunction;
import com.jalveria.mrw.pace.formula.parser.AbstractFormulaNodeParser;
import com.jalveria.mrw.pace.formula.parser.DataTypeConverterException;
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
        formula = "rangeValidation",
        style = FormulaParser.FormulaStyle.BETWEEN_PARENTHESIS_COMMA_SEPARATED)
public class RangeValidationFormulaNodeParser extends AbstractFormulaNodeParser<RangeValidationFormulaModel> {

    @Override
    public boolean canParse(FormulaNode node) {
        // Three fixed arguments plus the optional flag leave one to four sub-formulas; for
        // example, five children without a flag give two sub-formulas.
        if (super.canParse(node)
                && node.getChilds().size() >= 5
                && node.getChilds().size() <= 7) {
            return true;
        }

        return false;
    }

    @Override
    public RangeValidationFormulaModel parse(FormulaNode node) throws FormulaNodeParseException {
        RangeValidationFormulaModel.ValidationType type;
        ValidationTypeFunction callChain;
        ValidationMessageType messageType;
        RangeValidationFormulaModel.InclusionType inclusion;
        try {
            // A colon marks a call chain that FormulaParser converts and that supplies the type
            // itself. Plain text must be an enum constant name, and in that case callChain stays
            // null.
            if (node.getChilds().get(0).getText().contains(":")) {
                callChain = (ValidationTypeFunction) FormulaParser.instance().parseDataType(node.getChilds().get(0).getText());
                type = callChain.getValidationType();
            } else {
                type = RangeValidationFormulaModel.ValidationType.valueOf(node.getChilds().get(0).getText());
                callChain = null;
            }

            messageType = ValidationMessageType.valueOf(node.getChilds().get(1).getText());
            inclusion = RangeValidationFormulaModel.InclusionType.valueOf(node.getChilds().get(2).getText());
        } catch (DataTypeConverterException e) {
            throw new FormulaNodeParseException("Exception while parsing \"" + node + "\"", e);
        } catch (IllegalArgumentException e) {
            throw new FormulaNodeParseException("Exception while parsing \"" + node + "\"", e);
        }

        boolean ignoreNullValue = true;
        int childIdx = 3;
        try {
            // This toBoolean overload throws IllegalArgumentException when the text equals neither
            // "true" nor "false". A formula in fourth place therefore keeps childIdx at 3 and the
            // default true. Six children with "false" fourth give sub-formulas at indexes 4 and 5.
            ignoreNullValue = BooleanUtils.toBoolean(node.getChilds().get(3).getText(), Boolean.TRUE.toString(), Boolean.FALSE.toString());
            childIdx = 4;
        } catch (IllegalArgumentException e) {
            //no ignoreNullValue value
        }

        RangeValidationFormulaModel model = new RangeValidationFormulaModel(type, callChain, messageType, inclusion, ignoreNullValue);
        for (int i = childIdx; i < node.getChilds().size(); i++) {
            model.addChild(FormulaParser.instance().parseFormula(node.getChilds().get(i)));
        }

        return model;
    }

    @Override
    public void write(Writer writer, RangeValidationFormulaModel formula, int indent) throws IOException, FormulaNodeParseException {
        List<Object> childs = new ArrayList<Object>();
        childs.add(formula.getValidationType());
        childs.add(formula.getMessageType());
        childs.add(formula.getInclusionType());
        if (!formula.isIgnoreNullValue()) {
            childs.add(formula.isIgnoreNullValue());
        }
        childs.addAll(formula.getChildren());
        
        FormulaParser.instance().write(writer, getNodeParser(), childs, indent);
    }

}
