package com.jalveria.mrw.pace.gui.util;

import javax.swing.border.EmptyBorder;

/**
 * Border that paints nothing and keeps the given width free on every side. It takes the place of
 * a line border of that width, so the content of a table cell does not move when the line border
 * comes and goes. Stateless, so one instance may be shared.
 */
public class ExpandBorder extends EmptyBorder {

    private static final long serialVersionUID = 1L;

    public ExpandBorder(int width) {
        super(width, width, width, width);
    }
}
