package com.jalveria.mrw.pace.gui.util.renderers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer of a column without title: the wrapped (default) header renderer draws the cell
 * without text, and the preferred width is the given one. The wrapped renderer's component is
 * shown inside a panel of its own, so the size of the shared default component is not touched.
 */
public class BlancoTableCellRenderer implements TableCellRenderer {

    private final int width;

    private final TableCellRenderer wrappedHeaderRenderer;

    private final JPanel holder = new JPanel(new BorderLayout()) {
        private static final long serialVersionUID = 1L;

        @Override
        public Dimension getPreferredSize() {
            return new Dimension(width, super.getPreferredSize().height);
        }
    };

    public BlancoTableCellRenderer(int width, TableCellRenderer wrappedHeaderRenderer) {
        this.width = width;
        this.wrappedHeaderRenderer = wrappedHeaderRenderer;
        holder.setOpaque(false);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component component = wrappedHeaderRenderer.getTableCellRendererComponent(table, "", isSelected, hasFocus,
                row, column);
        holder.removeAll();
        holder.add(component, BorderLayout.CENTER);
        return holder;
    }
}
