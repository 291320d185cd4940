package com.jalveria.mrw.pace.gui.util;

/**
 * Label for titles on a form: an always enabled label in bold. Its text comes from the resources
 * of its name, like any other label.
 */
public class TitleLabel extends AlwaysEnabledLabel {

    private static final long serialVersionUID = 1L;

    public TitleLabel() {
        super();
        BoldUtil.setBold(this);
    }
}
