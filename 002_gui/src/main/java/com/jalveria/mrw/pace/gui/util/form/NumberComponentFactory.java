/*
 * Builds numeric text fields for integers and BigDecimals, bound to properties of a
 * SwingSafePresentationModel. Each field is named with the same prefix, source, property and
 * suffix scheme and is then initialized for its tab by ResourceUtil. The overloads fill in
 * defaults (no suffix, enabled, no minimum) and funnel into one full builder per kind. The
 * read-only and label-style variants reuse createBigDecimalComponent and then change editability
 * and appearance. The bound variants pass a value model and a boolean model to
 * BoundBigDecimalTextField.
 */
package com.jalveria.mrw.pace.gui.util.form;

import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.BigDecimalDocument;
import com.jalveria.mrw.pace.gui.util.BigDecimalFormatter;
import com.jalveria.mrw.pace.gui.util.BigDecimalTextField;
import com.jalveria.mrw.pace.gui.util.BigDecimalToStringValueModel;
import com.jalveria.mrw.pace.gui.util.BoundBigDecimalTextField;
import com.jalveria.mrw.pace.gui.util.NotAdapter;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.SwingSafePresentationModel;
import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.value.ValueModel;

import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.NumberFormatter;

import org.apache.commons.lang.StringUtils;

public class NumberComponentFactory {

    private NumberComponentFactory() {
    }

    public static JTextComponent createIntegerComponent(DefaultTab<?> tab,
            SwingSafePresentationModel<?> pm, String source, String propertyName) {
        return createIntegerComponent(tab, pm, source, propertyName, null, true, null);
    }

    /**
     * Sets a lower bound but keeps the defaults of no suffix and enabled.
     */
    public static JTextComponent createIntegerComponent(DefaultTab<?> tab,
            SwingSafePresentationModel<?> pm, String source, String propertyName, final Integer minimum) {
        return createIntegerComponent(tab, pm, source, propertyName, null, true, minimum);
    }

    public static JTextComponent createIntegerComponent(DefaultTab<?> tab,
            SwingSafePresentationModel<?> pm, String source, String propertyName,
            String suffix) {
        return createIntegerComponent(tab, pm, source, propertyName, suffix,
                true, null);
    }

    public static JTextComponent createIntegerComponent(DefaultTab<?> tab,
            SwingSafePresentationModel<?> pm, String source, String propertyName,
            String suffix, boolean enabled) {
        return createIntegerComponent(tab, pm, source, propertyName, suffix,
                enabled, null);
    }

    public static JTextComponent createIntegerComponent(DefaultTab<?> tab,
            SwingSafePresentationModel<?> pm, String source, String propertyName,
            String suffix, boolean enabled, final Integer minimum) {
        // Resolve variables in the property name
        propertyName = pm.resolveVariables(propertyName);
        // The integer format and the resolved name apply to both the model lookup and the field
        // name.
        NumberFormat format = NumberFormat.getIntegerInstance();
        // No thousands separator
        format.setGroupingUsed(false);

        JFormattedTextField field = BasicComponentFactory
        .createIntegerField(pm.getModel(propertyName,
                false), format);
        // The cast relies on the JGoodies integer field installing a NumberFormatter. A null
        // minimum leaves the field without a lower bound. With a minimum of 0, for example, typing
        // -3 is rejected by the formatter rather than committed to the model.
        NumberFormatter formatter = (NumberFormatter) field.getFormatter();
        formatter.setMinimum(minimum);
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        ResourceUtil.initComponentName(field, ((tab == null) ? "" : tab
                .getFormPrefix())
                + StringUtils.trimToEmpty(source)
                + propertyName
                + StringUtils.trimToEmpty(suffix));
        ResourceUtil.initComponent(field, tab);
        // Five columns only set the preferred width. They do not limit how many digits can be
        // entered.
        field.setColumns(5);
        field.setEnabled(enabled);
        return field;
    }

    public static BigDecimalTextField createBigDecimalComponent(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName) {
        return createBigDecimalComponent(tab, pm, source, propertyName, null);
    }

    public static BigDecimalTextField createBigDecimalComponent(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName, String suffix) {
        return createBigDecimalComponent(tab, pm, source, propertyName, suffix, true);
    }

    public static BigDecimalTextField createBigDecimalComponent(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName, String suffix, boolean enabled) {
        // The field is created as a BigDecimalTextField and bound through its value property. That
        // is why the cast on return holds.
        JFormattedTextField field = new BigDecimalTextField();
        propertyName = pm.resolveVariables(propertyName);
        Bindings.bind(field, pm.getModel(propertyName,
                false));
        ResourceUtil.initComponentName(field, ((tab == null) ? "" : tab
                .getFormPrefix())
                + StringUtils.trimToEmpty(source)
                + propertyName
                + StringUtils.trimToEmpty(suffix));
        ResourceUtil.initComponent(field, tab);
        field.setEnabled(enabled);
        return (BigDecimalTextField) field;
    }

    /**
     * Naming and initialization must come before getFormat, because the formats are looked up by
     * the field's name. Only the first format returned is used, both for the document and for the
     * string adapter.
     */
    public static JTextField createOnChangeBigDecimalComponent(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName, String suffix, boolean enabled) {
        JTextField field = new JTextField();
        propertyName = pm.resolveVariables(propertyName);
        ResourceUtil.initComponentName(field, ((tab == null) ? "" : tab
                .getFormPrefix())
                + StringUtils.trimToEmpty(source)
                + propertyName
                + StringUtils.trimToEmpty(suffix));
        ResourceUtil.initComponent(field, tab);
        field.setHorizontalAlignment(SwingConstants.RIGHT);

        BigDecimalFormatter[] formats = ResourceUtil.getFormat(field
                .getName());
        SwingSafePresentationModel.SwingSafeValueModel model = pm.getModel(propertyName,
                false);
        Document doc = new BigDecimalDocument(formats[0]);
        // The BigDecimalDocument is installed before binding, so every text the binding writes
        // goes through it.
        field.setDocument(doc);
        ValueModel adapter = new BigDecimalToStringValueModel(model,
                formats[0]);
        // Passing false means the text is not committed only on focus loss, so the model is
        // updated on each edit.
        Bindings.bind(field, adapter, false);
        field.setEnabled(enabled);
        return field;
    }

    public static JTextComponent createReadOnlyBigDecimalComponent(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName) {
        // The field is built disabled and then also made non-editable, so it shows the value but
        // accepts no input.
        BigDecimalTextField field = createBigDecimalComponent(tab, pm, source,
                propertyName, null, false);
        field.setEditable(false);
        return field;
    }

    public static JTextComponent createBigDecimalLabelComponent(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName) {
        // The field stays enabled but becomes non-editable, transparent, borderless and
        // left-aligned, so it reads like plain label text while still following the model.
        BigDecimalTextField field = createBigDecimalComponent(tab, pm, source,
                propertyName, null, true);
        field.setHorizontalAlignment(SwingConstants.LEFT);
        field.setEditable(false);
        field.setOpaque(false);
        field.setBorder(null);
        return field;
    }

    public static BoundBigDecimalTextField createBoundBigDecimalComponent(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName, String booleanPropertyName) {
        // Only the value property is resolved; booleanPropertyName is looked up as given. The
        // field name never includes a suffix.
        propertyName = pm.resolveVariables(propertyName);
        BoundBigDecimalTextField field = new BoundBigDecimalTextField(
                pm.getModel(propertyName, false),
                pm.getModel(booleanPropertyName));
        ResourceUtil.initComponentName(field, ((tab == null) ? "" : tab
                .getFormPrefix())
                + StringUtils.trimToEmpty(source) + propertyName);
        ResourceUtil.initComponent(field, tab);
        return field;
    }

    /**
     * The caller supplies both models and the full component name, so no prefix or source is
     * added.
     */
    public static BoundBigDecimalTextField createBoundBigDecimalComponent(
            DefaultTab<?> tab, ValueModel model,
            ValueModel manualAutomaticModel, String name) {
        BoundBigDecimalTextField field = new BoundBigDecimalTextField(model,
                manualAutomaticModel);
        ResourceUtil.initComponentName(field, name);
        ResourceUtil.initComponent(field, tab);
        return field;
    }

    public static BoundBigDecimalTextField createBoundBigDecimalComponentWithInverseManualAutomatic(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName, String booleanPropertyName) {
        // The boolean model is wrapped in a NotAdapter and the constructor's third argument is
        // true. The component name is built from the prefix and propertyName only.
        propertyName = pm.resolveVariables(propertyName);
        BoundBigDecimalTextField field = new BoundBigDecimalTextField(
                pm.getModel(propertyName, false),
                new NotAdapter(pm
                        .getModel(booleanPropertyName)), true);
        ResourceUtil.initComponentName(field, ((tab == null) ? "" : tab
                .getFormPrefix()) + propertyName);
        ResourceUtil.initComponent(field, tab);
        return field;
    }

    public static BoundBigDecimalTextField createBoundBigDecimalComponent(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName, String booleanPropertyName, boolean showButton) {
        // Same as the four-argument bound variant, except that showButton is passed on to the
        // field's constructor.
        propertyName = pm.resolveVariables(propertyName);
        BoundBigDecimalTextField field = new BoundBigDecimalTextField(pm.getModel(propertyName,
                false), pm.getModel(booleanPropertyName),
                showButton);
        ResourceUtil.initComponentName(field, ((tab == null) ? "" : tab
                .getFormPrefix())
                + StringUtils.trimToEmpty(source)
                + propertyName);
        ResourceUtil.initComponent(field, tab);
        return field;
    }
}
