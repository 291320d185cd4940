package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Renders a label initialised from the resources of its name (text "&lt;name&gt;.label", icon
 * "&lt;name&gt;.smallIcon"), e.g. the row icon column of a list tab. The label is initialised at
 * construction, so its preferred size is known at once.
 */
public class LabelTableCellRenderer extends PaceDefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final boolean ignoreValue;

    private final String text;

    private final Icon icon;

    private final String toolTip;

    /**
     * @param name the resource name of the label
     * @param ignoreValue true: every cell shows the label itself whatever its value; false: the
     *            cell value is shown as by the default renderer, with the label's icon
     */
    public LabelTableCellRenderer(String name, boolean ignoreValue) {
        super();
        this.ignoreValue = ignoreValue;
        setName(name);
        // missing resources keep the empty text and the missing icon
        ResourceUtil.initComponent(this, true);
        this.text = getText();
        this.icon = getIcon();
        this.toolTip = getToolTipText();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        super.getTableCellRendererComponent(table, ignoreValue ? null : value, isSelected, hasFocus, row, column);
        if (ignoreValue) {
            setText(text);
            setToolTipText(toolTip);
        }
        if (getIcon() == null) {
            setIcon(icon);
        }
        return this;
    }
}
