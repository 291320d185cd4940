/*
 * Builds Swing labels for form tabs. Each label gets a resource key made from the tab's form
 * prefix, an optional source, the property name and an optional suffix, and is then named and set
 * up for its tab by ResourceUtil. The overloads funnel into createLabel(tab, key, enabled) or into
 * the title, styled and enum builders. The bound variants also attach a JGoodies ValueModel, so
 * the label text follows the presentation model. A null tab gives an empty prefix in every key
 * builder except createApplicationVersionLabel, which needs a non-null tab.
 */
package com.jalveria.mrw.pace.gui.util.form;

import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.AlwaysEnabledLabel;
import com.jalveria.mrw.pace.gui.util.ApplicationVersionAdapter;
import com.jalveria.mrw.pace.gui.util.ConcatenateStringsValueModel;
import com.jalveria.mrw.pace.gui.util.EnumJLabel;
import com.jalveria.mrw.pace.gui.util.LabeledComponent;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.SwingSafePresentationModel;
import com.jalveria.mrw.pace.gui.util.TitleLabel;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.commons.lang.StringUtils;

/**
 * Holds only static factory methods, so it is never instantiated.
 */
public class LabelFactory {

    private LabelFactory() {
    }

    public static JLabel createLabel(DefaultTab<?> tab, String source,
            String propertyName) {
        // Uses no suffix and leaves the label enabled.
        return createLabel(tab, source, propertyName, null, true);
    }

    public static JLabel createLabel(DefaultTab<?> tab, String source,
            String propertyName, boolean enabled) {
        return createLabel(tab, source, propertyName, null, enabled);
    }

    /**
     * Whitespace around source and suffix is trimmed and a null becomes empty. For example, prefix
     * "order.", source " head ", property "amount" and a null suffix give the key
     * "order.headamount.label".
     */
    public static JLabel createLabel(DefaultTab<?> tab, String source,
            String propertyName, String suffix) {
        return createLabel(
                tab,
                ((tab == null) ? "" : tab.getFormPrefix())
                        + StringUtils.trimToEmpty(source) + propertyName
                        + StringUtils.trimToEmpty(suffix) + ".label",
                true);
    }

    public static JLabel createLabel(DefaultTab<?> tab, String source,
            String propertyName, String suffix, boolean enabled) {
        return createLabel(tab,
                ((tab == null) ? "" : tab.getFormPrefix())
                        + StringUtils.trimToEmpty(source) + propertyName
                        + StringUtils.trimToEmpty(suffix) + ".label", enabled);
    }

    public static JLabel createLabel(DefaultTab<?> tab, String key) {
        return createLabel(tab, key, true);
    }

    /**
     * initComponent receives only the label and the tab, so the key reaches it only through the
     * component name set just before.
     */
    public static JLabel createLabel(DefaultTab<?> tab, String key,
            boolean enabled) {
        JLabel label = new AlwaysEnabledLabel();
        ResourceUtil.initComponentName(label, key);
        ResourceUtil.initComponent(label, tab);
        return label;
    }

    public static JLabel createTitleLabel(DefaultTab<?> tab, String key) {
        JLabel label = new TitleLabel();
        ResourceUtil.initComponentName(label, key);
        ResourceUtil.initComponent(label, tab);
        return label;
    }

    /**
     * Any horizontal alignment other than LEFT or RIGHT (for example CENTER) is changed to LEFT on
     * the caller's own label before the JGoodies separator is built around it.
     */
    public static JComponent createSeparator(JLabel labelShadow) {
        if (labelShadow.getHorizontalAlignment() != SwingConstants.LEFT
                && labelShadow.getHorizontalAlignment() != SwingConstants.RIGHT) {
            labelShadow.setHorizontalAlignment(SwingConstants.LEFT);
        }
        return DefaultComponentFactory.getInstance().createSeparator(
                labelShadow);
    }

    /**
     * For a CheckBoxWrapper the key comes from the wrapped check box's name, not the wrapper's. A
     * null name becomes "null.label" through string concatenation.
     */
    public static JLabel createLabel(DefaultTab<?> tab, Component component) {
        String labelKey = ((component instanceof CheckBoxFactory.CheckBoxWrapper) ? ((CheckBoxFactory.CheckBoxWrapper) component)
                .getCheckBox().getName() : component.getName())
                + ".label";
        return LabelFactory.createLabel(tab, labelKey, component.isEnabled());
    }

    /**
     * The key follows the same scheme as createLabel but never includes a suffix.
     */
    public static StyledLabel createUnderlinedLabel(DefaultTab<?> tab,
            String source, String propertyName) {
        StyledLabel styledLabel = new StyledLabel();
        ResourceUtil.initComponentName(styledLabel,
                ((tab == null) ? "" : tab.getFormPrefix())
                        + StringUtils.trimToEmpty(source) + propertyName
                        + ".label");
        ResourceUtil.initComponent(styledLabel, tab);
        // 8 is the underlined style
        styledLabel.setStyleRanges(new StyleRange[] { new StyleRange(8) });
        return styledLabel;
    }

    /**
     * The component name has no ".label" ending, and propertyName is used as given, without
     * resolveVariables. The label is bound to the model's property of that name. resetContent is
     * called only after naming and tab initialization.
     */
    public static <E extends Enum<E>> JLabel createEnumLabel(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName, final Class<E> enumClass) {
        EnumJLabel label = new EnumJLabel(pm.getModel(propertyName), enumClass);
        ResourceUtil.initComponentName(label, ((tab == null) ? "" : tab
                .getFormPrefix()) + StringUtils.trimToEmpty(source)
                + propertyName);
        ResourceUtil.initComponent(label, tab);
        label.resetContent();
        return label;
    }

    public static <E extends Enum<E>> JLabel createEnumLabel(
            DefaultTab<?> tab, SwingSafePresentationModel<?> pm, String source,
            String propertyName, final Class<E> enumClass, boolean enabled) {
        // Builds the label as above, then applies the requested enabled state on top.
        JLabel label = createEnumLabel(tab, pm, source, propertyName, enumClass);
        label.setEnabled(enabled);
        return label;
    }

    public static LabeledComponent createLabeledComponent(DefaultTab<?> tab,
            JComponent component) {
        // The label's key is taken from the component's own name, so the component must be named
        // before this call.
        return new LabeledComponent(createLabel(tab, component), component);
    }

    /**
     * Resources set the label's initial state, but once bound, the model's value replaces the
     * label text whenever that value changes.
     */
    public static JLabel createBoundLabel(DefaultTab<?> tab,
            ValueModel valueModel, String key) {
        JLabel label = createLabel(tab, key);
        Bindings.bind(label, valueModel);
        return label;
    }

    public static JLabel createBoundTitleLabel(DefaultTab<?> tab,
            ValueModel valueModel, String key) {
        JLabel label = createTitleLabel(tab, key);
        Bindings.bind(label, valueModel);
        return label;
    }

    public static JLabel createBoundLabel(DefaultTab<?> tab,
            SwingSafePresentationModel<?> pm, String source,
            String propertyName, String suffix) {
        // The name is resolved once and then used for both the model lookup and the key. For
        // example, prefix "t.", a null source, "total" and suffix "Sum" give the key "t.totalSum",
        // with no ".label" ending.
        propertyName = pm.resolveVariables(propertyName);
        return createBoundLabel(tab, pm.getModel(propertyName),
                ((tab == null) ? "" : tab.getFormPrefix())
                        + StringUtils.trimToEmpty(source) + propertyName
                        + StringUtils.trimToEmpty(suffix));
    }

    /**
     * Note the parameter order: suffix comes before propertyName. propertyName only names the
     * label, while propertyNames supply the values. These are resolved one by one and concatenated
     * in the given order using the separator array. An empty propertyNames array gives an empty
     * model list.
     */
    public static JLabel createConcatenatedLabel(DefaultTab<?> tab,
            SwingSafePresentationModel<?> pm, String source, String suffix,
            String propertyName, String[] separator, String... propertyNames) {
        ArrayList<ValueModel> models = new ArrayList<ValueModel>();
        for (String name : propertyNames) {
            name = pm.resolveVariables(name);
            ValueModel model = pm.getModel(name);
            models.add(model);
        }
        ConcatenateStringsValueModel valueModel = new ConcatenateStringsValueModel(
                separator, models);

        propertyName = pm.resolveVariables(propertyName);
        String name = ((tab == null) ? "" : tab.getFormPrefix())
                + StringUtils.trimToEmpty(source) + propertyName
                + StringUtils.trimToEmpty(suffix);
        JLabel label = createLabel(tab, name);
        Bindings.bind(label, valueModel);
        return label;
    }

    public static JLabel createApplicationVersionLabel(final DefaultTab<?> tab,
            SwingSafePresentationModel<?> pm, String source, String propertyName) {
        ApplicationVersionAdapter adapter = new ApplicationVersionAdapter(
                pm.getModel(propertyName));
        // The adapter is registered with the tab so that it is disposed together with it. Because
        // tab is used here and for the prefix without a null check, tab must not be null.
        tab.addDisposable(adapter);
        JLabel applicationVersionLabel = createBoundLabel(
                tab,
                adapter,
                tab.getFormPrefix() + StringUtils.trimToEmpty(source)
                        + propertyName);
        return applicationVersionLabel;
    }
}
