package com.jalveria.mrw.pace.gui.util.renderers;

import com.jalveria.mrw.pace.gui.util.PaceColor;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Default list cell renderer in the colours of {@link PaceColor}. Items are drawn as disabled when
 * the list is disabled.
 */
public class PaceDefaultListCellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    public PaceDefaultListCellRenderer() {
        super();
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        PaceColor.setDefaultColor(list, this, isSelected, list.isEnabled());
        return this;
    }
}
