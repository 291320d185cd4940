/*
 * Gives a cell component a red line border while the cell has focus, by answering the two border
 * hooks of AbstractBorderComponentAlterer.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * Alters the component so that it shows a red border when it has focus.
 */
public final class FocusRedBorderComponentAlterer extends AbstractBorderComponentAlterer {

    /**
     * One border instance is created once and shared by every cell and instance.
     */
    private static final Border FOCUS_BORDER = BorderFactory.createLineBorder(Color.RED);

    protected boolean useBorder(JTable table, Object value, boolean isSelected, boolean hasFocus,
            boolean isEditor, int row, int column, Component component) {
        // Only the focus flag decides; selection, editor state and value are ignored.
        return hasFocus;
    }

    protected Border getBorder(JTable table, Object value, boolean isSelected, boolean hasFocus,
            boolean isEditor, int row, int column, Component component) {
        return FOCUS_BORDER;
    }
}
