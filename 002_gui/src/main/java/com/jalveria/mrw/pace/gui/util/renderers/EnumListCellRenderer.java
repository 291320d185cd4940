/*
 * Renders enum values as JLabels in lists and in tables. It names the label after the enum's
 * resource label (plus an optional postfix) and lets ResourceUtil.initComponent fill it in, with a
 * second pass for selected rows. Values that are not enums get nullName; when the renderer is
 * disabled, they may instead get the value held by a ValueModel, or be blanked. Table cells go
 * through the list path with a static disabled JList, and are then recoloured with PaceColor. The
 * enabled state comes from the parent component when one is set.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.BoldUtil;
import com.jalveria.mrw.pace.gui.util.ComponentMetaData;
import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.mrw.pace.gui.util.ParentAwareListCellRenderer;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jgoodies.binding.value.ValueModel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Een renderer voor een enum, in lijsten en in tabellen. Optioneel wordt een postfix aan de labelnaam toegevoegd.
 */
public class EnumListCellRenderer extends DefaultListCellRenderer implements TableCellRenderer, ParentAwareListCellRenderer {

    private static final long serialVersionUID = 1L;

    private String nullName;
    private Component parent;
    /**
     * Shared disabled list passed in for table rendering. It gives the label the colours from the
     * static block and, unless a parent is set, a disabled state.
     */
    private final static JList<?> DUMMY_LIST = new JList<>();
    private String labelPostfix;

    /**
     * When true, a disabled renderer shows no text for a value that is neither an enum nor
     * replaced by the valueModel value.
     */
    private boolean renderAsEmptyWhenDisabled = true;
    private final ComponentMetaData componentMetaData;

    /**
     * If this valueModel is given, then its value will be rendered when the renderer is disabled
     * and the rendered value is not an enum.
     */
    private ValueModel valueModel;

    /**
     * A value equal to this one is drawn in bold; all other values have bold removed.
     */
    private Enum<?> preferredValue;

    static {
        DUMMY_LIST.setEnabled(false);
        DUMMY_LIST.setSelectionBackground(PaceColor.getColor("pace.color.selectionBackground"));
        DUMMY_LIST.setSelectionForeground(PaceColor.getColor("pace.color.selectionDisabledForeground"));
        DUMMY_LIST.setBackground(PaceColor.getColor("pace.color.background"));
        DUMMY_LIST.setForeground(PaceColor.getColor("pace.color.disabledForeground"));
    }

    public EnumListCellRenderer() {
        // "null" is the default name given to the label for values that are not enums.
        this("null");
    }

    public EnumListCellRenderer(String nullName) {
        this(nullName, null);
    }

    public EnumListCellRenderer(ComponentMetaData componentMetaData) {
        this("null", componentMetaData);
    }

    public EnumListCellRenderer(String nullName, ComponentMetaData componentMetaData) {
        this(nullName, null, componentMetaData);
    }

    public EnumListCellRenderer(String nullName, String labelPostfix, ComponentMetaData componentMetaData) {
        this(null, nullName, labelPostfix, componentMetaData);
    }

    public EnumListCellRenderer(Enum<?> preferredValue, String nullName, String labelPostfix, ComponentMetaData componentMetaData) {
        this.nullName = nullName;
        this.labelPostfix = labelPostfix;
        this.componentMetaData = componentMetaData;
        this.preferredValue = preferredValue;
    }

    public void setNullName(String nullName) {
        this.nullName = nullName;
    }

    @Override
    public void setParentComponent(Component parentComponent) {
        this.parent = parentComponent;
    }

    @Override
    public JLabel getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {

        /**
         * The enabled state comes from the parent component if one is set, otherwise from the list.
         */
        boolean isEnabled = (parent != null) ? parent.isEnabled() : list.isEnabled();

        JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // Becomes false only when the label falls back to nullName, and only that case can be
        // blanked when disabled.
        boolean isDisplayableValue = true;

        if (value instanceof Enum) {
            // The name is set before ResourceUtil.initComponent is called with this label, so that
            // call sees the enum's label name.
            listCellRendererComponent.setName(getEnumLabelName(value));
            ResourceUtil.initComponent(listCellRendererComponent, false, componentMetaData);

        } else {
            
            // Only when disabled and when the valueModel holds a non-null value is that value
            // shown instead of nullName. It goes through getEnumLabelName, which casts it to Enum.
            boolean forceRegardlessCellRendererDisabled = valueModel != null && valueModel.getValue() != null && !isEnabled;
            
            if (forceRegardlessCellRendererDisabled) {
                listCellRendererComponent.setName(getEnumLabelName(valueModel.getValue()));
            } else {
                isDisplayableValue = false;
                listCellRendererComponent.setName(nullName);
            }
            ResourceUtil.initComponent(listCellRendererComponent, false, componentMetaData);
        }
        if (isSelected) {
            // Appends .selected to whichever name was chosen, so name n becomes n.selected, then
            // runs initComponent again with true.
            listCellRendererComponent.setName(listCellRendererComponent.getName() + ".selected");
            ResourceUtil.initComponent(listCellRendererComponent, true, componentMetaData);
        }

        // Example: a null value in a disabled combo shows empty text unless
        // setRenderAsEmptyWhenDisabled(false) was called.
        if (!isEnabled && renderAsEmptyWhenDisabled && !isDisplayableValue) {
            listCellRendererComponent.setText(null);
        }
        
        // The tooltip repeats the final text, so a blanked label gets a null tooltip, which Swing
        // treats as no tooltip.
        listCellRendererComponent.setToolTipText(listCellRendererComponent.getText());

        if (this.preferredValue != null && this.preferredValue.equals(value)) {
            BoldUtil.setBold(listCellRendererComponent);
        } else {
            BoldUtil.removeBold(listCellRendererComponent);
        }

        // The parent's state overrides the enabled state that DefaultListCellRenderer copied from
        // the list.
        if (parent != null) {
            listCellRendererComponent.setEnabled(parent.isEnabled());
        }

        return listCellRendererComponent;
    }

    /**
     * Returns the resource label name of the given enum value, followed by the label postfix if one is set.
     */
    protected String getEnumLabelName(Object value) {
        // Example: label name a with postfix b gives ab; with no postfix, the name is returned
        // unchanged. A value that is not an Enum throws ClassCastException.
        String enumLabelName = ResourceUtil.getEnumLabelName((Enum<?>) value);
        if (labelPostfix != null) {
            enumLabelName = enumLabelName + labelPostfix;
        }
        return enumLabelName;
    }

    @Override
    public JComponent getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Index is 0 and hasFocus is passed as cellHasFocus. With DUMMY_LIST disabled and no
        // parent set, isEnabled is false, so non-enum values render blank by default.
        JLabel listCellRendererComponent = getListCellRendererComponent(DUMMY_LIST, value, 0, isSelected, hasFocus);

        listCellRendererComponent.setBorder(null);

        // Colours use the enabled state left by list rendering. Only afterwards is the label
        // re-enabled, so it paints in these colours rather than in Swing's disabled text style.
        PaceColor.setDefaultColor(table, listCellRendererComponent, isSelected, listCellRendererComponent.isEnabled());

        listCellRendererComponent.setEnabled(true);
        return listCellRendererComponent;
    }

    public void setRenderAsEmptyWhenDisabled(boolean renderAsEmptyWhenDisabled) {
        this.renderAsEmptyWhenDisabled = renderAsEmptyWhenDisabled;
    }

    public void setValueModel(ValueModel valueModel) {
        this.valueModel = valueModel;
    }

    public void setPreferredValue(Enum<?> preferredValue) {
        this.preferredValue = preferredValue;
    }

    public void setLabelPostfix(String labelPostfix) {
        this.labelPostfix = labelPostfix;
    }
}
