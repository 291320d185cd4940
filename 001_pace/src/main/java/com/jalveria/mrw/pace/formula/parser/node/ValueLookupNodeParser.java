/*
 * Reads a valueLookup formula node into a ValueLookup table and writes such a table back as
 * formula text. parse takes the children before the first row child as column data types, then
 * reads every later child as a row: its leading cells become ParamValueGroup conditions, and the
 * cell after them is the result. Cells of one column that format to the same text share one group
 * object, and each column's param ends up holding the distinct groups of its column. write emits
 * the column types and then the rows, using format for each condition cell; format is also the key
 * that parse uses to share groups.
 */
package com.jalveria.mrw.pace.formula.parser.node;

import com.jalveria.mrw.pace.formula.lookup.LookupTableParam;
import com.jalveria.mrw.pace.formula.lookup.ParamValueGroup;
import com.jalveria.mrw.pace.formula.lookup.ScaleBigDecimalParamValueGroup;
import com.jalveria.mrw.pace.formula.lookup.TableParam;
import com.jalveria.mrw.pace.formula.lookup.TableValue;
import com.jalveria.mrw.pace.formula.lookup.ValueLookup;
import com.jalveria.mrw.pace.formula.parser.AbstractLookupNodeParser;
import com.jalveria.mrw.pace.formula.parser.BigDecimalConverter;
import com.jalveria.mrw.pace.formula.parser.DataTypeConverterException;
import com.jalveria.mrw.pace.formula.parser.FormulaNode;
import com.jalveria.mrw.pace.formula.parser.FormulaNodeParseException;
import com.jalveria.mrw.pace.formula.parser.FormulaParser;
import com.jalveria.mrw.pace.formula.parser.IntegerConverter;
import com.jalveria.mrw.pace.formula.parser.LookupParser;
import com.jalveria.util.CompareType;
import com.jalveria.util.Tuple;

import java.io.IOException;
import java.io.Writer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@LookupParser(formula = "valueLookup")
public class ValueLookupNodeParser extends AbstractLookupNodeParser<ValueLookup>
{
    /**
     * Name of the child formula that marks a table row; parse stops reading column types at the
     * first such child, and write emits it before each row.
     */
    private static final String ROW = "row";

    /**
     * Cell text for a catch-all condition with no bounds; format writes it for a group whose first
     * compare type is null.
     */
    private static final String DEFAULT = "default";

    /**
     * Separates the two bounds of a range cell; parse splits on its characters, and format writes
     * it between the two bounds.
     */
    private static final String AND = "&&";

    /**
     * Regular expression for a scaled BigDecimal column type such as BigDecimal[2;HALF_UP], which
     * gives scale 2 and rounding mode HALF_UP.
     */
    private static final String BIG_DECIMAL_PARAM_WITH_SCALE = "BigDecimal\\[.*;.*]";

    /** {@inheritDoc} */
    @Override
    public ValueLookup parse(FormulaNode node) throws FormulaNodeParseException
    {
        // The lookup is filled in two passes. The first builds one param, one optional scale and
        // one empty group map per column; the second reads the rows against those lists, which
        // stay aligned by column index.
        ValueLookup lookup = new ValueLookup();
        ArrayList<TableParam> params = new ArrayList<TableParam>();
        // For each column, the scale and rounding mode of a BigDecimal[..;..] type, or null for an
        // unscaled column.
        ArrayList<Tuple<Integer, RoundingMode>> scale = new ArrayList<Tuple<Integer, RoundingMode>>();
        // For each column, maps the format text of a condition to the single group object used for
        // it, so repeated cells share one instance.
        List<Map<String, ParamValueGroup>> valueGroups = new ArrayList<Map<String, ParamValueGroup>>();
        try
        {
            for (int i = 0; i < node.getChilds().size(); i++)
            {
                // Column types are all children before the first row child; if the node has no row
                // child, every child is taken as a type.
                if (FormulaParser.instance().isFormula(node.getChilds().get(i), ROW))
                {
                    break;
                }
                String dataType = node.getChilds().get(i).getText();
                if (dataType.matches(BIG_DECIMAL_PARAM_WITH_SCALE))
                {
                    // Splitting on the characters '[', ';' and ']' turns BigDecimal[2;HALF_UP]
                    // into BigDecimal, 2 and HALF_UP, so index 1 is the scale and index 2 is the
                    // rounding mode name.
                    String[] split = StringUtils.split(dataType, "[;]");
                    params.add(new LookupTableParam(BigDecimal.class));
                    // RoundingMode.valueOf throws IllegalArgumentException for an unknown mode
                    // name, and the catch below wraps it.
                    scale.add(Tuple.createTuple(IntegerConverter.instance().fromString(split[1]),
                            RoundingMode.valueOf(split[2])));
                }
                else
                {
                    params.add(new LookupTableParam(FormulaParser.instance().getClazzForDataType(dataType)));
                    // A null entry keeps the scale list aligned with params and marks the column
                    // as unscaled.
                    scale.add(null);
                }
                valueGroups.add(new HashMap<String, ParamValueGroup>());
            }
        }
        catch (NumberFormatException e)
        {
            // Number and argument errors from the type header are both rethrown as a parse error
            // for the whole node.
            throw new FormulaNodeParseException("Exception while parsing \"" + node + "\"", e);
        }
        catch (IllegalArgumentException e)
        {
            throw new FormulaNodeParseException("Exception while parsing \"" + node + "\"", e);
        }
        try
        {
            lookup.setParams(params);
            List<TableValue> tableValues = new ArrayList<TableValue>();
            // Rows start right after the type children, so every child from index params.size() on
            // is read as a row.
            for (int i = params.size(); i < node.getChilds().size(); i++)
            {
                FormulaNode row = node.getChilds().get(i);
                List<ParamValueGroup> rowValueGroups = new ArrayList<ParamValueGroup>();
                for (int j = 0; j < params.size(); j++)
                {
                    // The type name is looked up again from the column class, so the cell text is
                    // parsed with the same type as its column.
                    String dataType = FormulaParser.instance().getDataTypeForClazz(params.get(j).getDataType());
                    ParamValueGroup valueGroup;
                    // Splits the cell at the first run of '&' characters into at most two parts,
                    // so x&&y gives the two bounds x and y.
                    String[] param = StringUtils.split(row.getChilds().get(j).getText(), AND, 2);
                    if (param.length == 2)
                    {
                        Tuple<CompareType, String> tuple1 = parse(param[0]);
                        Tuple<CompareType, String> tuple2 = parse(param[1]);
                        // A scaled BigDecimal column stores its scale and rounding mode in the
                        // group; other columns go through the generic type parser.
                        if (BigDecimal.class.equals(params.get(j).getDataType()) && scale.get(j) != null)
                        {
                            valueGroup = new ScaleBigDecimalParamValueGroup(tuple1.getKey(),
                                    BigDecimalConverter.instance().fromString(tuple1.getValue()), tuple2.getKey(),
                                    BigDecimalConverter.instance().fromString(tuple2.getValue()), scale.get(j).getKey(),
                                    scale.get(j).getValue());
                        }
                        else
                        {
                            valueGroup = new ParamValueGroup(tuple1.getKey(), (Comparable) FormulaParser.instance()
                                    .parseDataType(dataType, tuple1.getValue()), tuple2.getKey(), (Comparable) FormulaParser
                                    .instance().parseDataType(dataType, tuple2.getValue()));
                        }
                    }
                    else if (DEFAULT.equals(param[0].trim()))
                    {
                        // Only a cell whose trimmed text is default makes the group with no
                        // bounds, so spaces around the word still match.
                        valueGroup = new ParamValueGroup();
                    }
                    else
                    {
                        // A single condition: parse splits off a leading operator if there is one,
                        // and a bare value counts as EQ.
                        Tuple<CompareType, String> tuple1 = parse(param[0]);
                        if (BigDecimal.class.equals(params.get(j).getDataType()) && scale.get(j) != null)
                        {
                            valueGroup = new ScaleBigDecimalParamValueGroup(tuple1.getKey(),
                                    BigDecimalConverter.instance().fromString(tuple1.getValue()), scale.get(j).getKey(),
                                    scale.get(j).getValue());
                        }
                        else
                        {
                            valueGroup = new ParamValueGroup(tuple1.getKey(), (Comparable) FormulaParser.instance()
                                    .parseDataType(dataType, tuple1.getValue()));
                        }
                    }
                    // format gives the canonical cell text, so cells of one column that format
                    // alike reuse the first group stored for that text.
                    String group = format(params.get(j), valueGroup);
                    if (!valueGroups.get(j).containsKey(group))
                    {
                        valueGroups.get(j).put(group, valueGroup);
                    }
                    rowValueGroups.add(valueGroups.get(j).get(group));
                }
                // The cell after the last parameter column holds the row's result; it is parsed
                // without the type of any column.
                tableValues.add(new TableValue(rowValueGroups, FormulaParser.instance().parseDataType(
                        row.getChilds().get(params.size()).getText())));
            }
            // Each param receives the distinct groups of its column; they come from a HashMap, so
            // their order does not follow the rows.
            for (int i = 0; i < params.size(); i++)
            {
                ((LookupTableParam) params.get(i)).setParamValueGroups(new ArrayList<ParamValueGroup>(valueGroups.get(i)
                        .values()));
            }
            lookup.setTableValues(tableValues);
            return lookup;
        }
        catch (DataTypeConverterException e)
        {
            throw new FormulaNodeParseException("Exception while parsing \"" + node + "\"", e);
        }
    }

    /**
     * Splits a leading compare operator off a cell value and returns it with the rest of the text,
     * which is not trimmed. The first operator in the order GTE, LTE, NEQ, GT, LT, EQ whose text
     * starts the value wins, so this order decides between operators that share a prefix. Text
     * without a known operator gets EQ and is returned unchanged.
     */
    private Tuple<CompareType, String> parse(String value) throws DataTypeConverterException
    {
        CompareType compareType = CompareType.EQ;
        for (CompareType operator : new CompareType[] { CompareType.GTE, CompareType.LTE, CompareType.NEQ,
                CompareType.GT, CompareType.LT, CompareType.EQ })
        {
            if (value.startsWith(operator.getOperator()))
            {
                compareType = operator;
                value = value.substring(operator.getOperator().length());
                break;
            }
        }
        return Tuple.createTuple(compareType, value);
    }

    /** {@inheritDoc} */
    @Override
    public void write(Writer writer, ValueLookup lookupTable, int indent) throws IOException, FormulaNodeParseException
    {
        // Output is the formula name with the column types in parentheses and then, if there are
        // rows, the rows in braces, one per line at indent + 4.
        writer.append(FormulaParser.instance().asText(indent + 2));
        writer.append(getLookupParser().formula());
        writer.append("(");
        for (int i = 0; i < lookupTable.getParams().size(); i++)
        {
            if (i > 0)
            {
                writer.append(",");
            }
            writer.append(FormulaParser.instance().getDataTypeForClazz(lookupTable.getParams().get(i).getDataType()));
            // A scaled column is written back as BigDecimal[scale;roundingMode], taken from its
            // groups, which all carry the column's scale.
            for (ParamValueGroup valueGroup : lookupTable.getParams().get(i).getParamValueGroups())
            {
                if (valueGroup instanceof ScaleBigDecimalParamValueGroup)
                {
                    writer.append("[" + ((ScaleBigDecimalParamValueGroup) valueGroup).getScale() + ";"
                            + ((ScaleBigDecimalParamValueGroup) valueGroup).getRoundingMode() + "]");
                    // Only the first scaled group of the column is read; an unscaled column writes
                    // the bare type name.
                    break;
                }
            }
        }
        writer.append(")");
        try
        {
            // A null or empty row list writes only the header, with no braces.
            if (lookupTable.getTableValues() != null && lookupTable.getTableValues().size() > 0)
            {
                writer.append(" ");
                writer.append("{");
                boolean firstRow = true;
                for (int i = 0; i < lookupTable.getTableValues().size(); i++)
                {
                    // Rows with null groups are skipped entirely, and firstRow puts commas only
                    // between the rows actually written.
                    if (lookupTable.getTableValues().get(i).getParamValueGroups() != null)
                    {
                        if (!firstRow)
                        {
                            writer.append(",");
                        }
                        else
                        {
                            firstRow = false;
                        }
                        writer.append("\n");
                        writer.append(FormulaParser.instance().asText(indent + 4));
                        writer.append(ROW);
                        writer.append("(");
                        for (int j = 0; j < lookupTable.getTableValues().get(i).getParamValueGroups().size(); j++)
                        {
                            if (j > 0)
                            {
                                writer.append(",");
                            }
                            // Each cell is written by format with the param at the same index,
                            // which is the same text that parse uses as the sharing key.
                            writer.append(format(lookupTable.getParams().get(j), lookupTable.getTableValues().get(i)
                                    .getParamValueGroups().get(j)));
                        }
                        // The bar separates the condition cells from the result, which is written
                        // as its type name and formatted value, or as null.
                        writer.append("|");
                        if (lookupTable.getTableValues().get(i).getValue() != null)
                        {
                            String dataType = FormulaParser.instance().getDataTypeForClazz(
                                    lookupTable.getTableValues().get(i).getValue().getClass());
                            writer.append(dataType);
                            writer.append(":");
                            writer.append(FormulaParser.instance().formatDataType(dataType,
                                    lookupTable.getTableValues().get(i).getValue()));
                        }
                        else
                        {
                            writer.append("null");
                        }
                        writer.append(")");
                    }
                }
                writer.append("}");
            }
        }
        catch (DataTypeConverterException e)
        {
            throw new FormulaNodeParseException("Exception while writing \"" + lookupTable.getBeanName() + "\"", e);
        }
    }

    /**
     * Builds the cell text for a group, formatting both values through the column's data type. The
     * first operator is left out when it is EQ, the second is always written after &&, and a group
     * with no first compare type becomes default. For example, an EQ group on 5 alone is written
     * as 5.
     */
    private String format(TableParam param, ParamValueGroup valueGroup) throws DataTypeConverterException
    {
        StringBuilder builder = new StringBuilder();
        if (valueGroup.getCompareType1() != null)
        {
            if (!CompareType.EQ.equals(valueGroup.getCompareType1()))
            {
                builder.append(valueGroup.getCompareType1().getOperator());
            }
            builder.append(FormulaParser
                    .instance()
                    .formatDataType(FormulaParser.instance().getDataTypeForClazz(param.getDataType()),
                            valueGroup.getValue1()));
            if (valueGroup.getCompareType2() != null)
            {
                builder.append(AND);
                builder.append(valueGroup.getCompareType2().getOperator());
                builder.append(FormulaParser
                        .instance()
                        .formatDataType(FormulaParser.instance().getDataTypeForClazz(param.getDataType()),
                                valueGroup.getValue2()));
            }
        }
        else
        {
            builder.append(DEFAULT);
        }
        return builder.toString();
    }
}
