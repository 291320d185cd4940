package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.PaceColor;
import com.jalveria.mrw.pace.gui.util.ParentAwareListCellRenderer;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Default list cell renderer in the colours of {@link PaceColor}. Items are drawn as disabled when
 * the parent component (e.g. the combo box), or without parent the list, is disabled.
 */
public class PaceDefaultListCellRenderer extends DefaultListCellRenderer implements ParentAwareListCellRenderer {

    private static final long serialVersionUID = 1L;

    private Component parentComponent;

    public PaceDefaultListCellRenderer() {
        super();
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        boolean enabled = parentComponent != null ? parentComponent.isEnabled() : list.isEnabled();
        PaceColor.setDefaultColor(list, this, isSelected, enabled);
        return this;
    }

    public void setParentComponent(Component parentComponent) {
        this.parentComponent = parentComponent;
    }
}
