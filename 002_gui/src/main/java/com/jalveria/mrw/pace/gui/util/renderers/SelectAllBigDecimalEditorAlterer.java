/*
 * Selects all text in either of two BigDecimal editor types when the component is used as an
 * editor. Renderers and other component types are returned unchanged.
 */
package com.jalveria.mrw.pace.gui.util.renderers;

import java.awt.Component;

import javax.swing.JTable;

public class SelectAllBigDecimalEditorAlterer implements
        JTableRendererComponentAlterer {

    @Override
    public Component alterComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, boolean isEditor, int row,
            int column, Component component) {
        // The two checks are separate. Each one only acts when isEditor is true.
        if (isEditor
                && component instanceof BoundBigDecimalTableEditorAndRenderer) {
            ((BoundBigDecimalTableEditorAndRenderer) component)
                    .getBigDecimalTextField().selectAll();
        }
        if (isEditor && component instanceof BigDecimalTableEditorAndRenderer) {
            ((BigDecimalTableEditorAndRenderer) component).selectAll();
        }

        return component;
    }

}
