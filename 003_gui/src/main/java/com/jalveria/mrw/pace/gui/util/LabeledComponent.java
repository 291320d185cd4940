package com.jalveria.mrw.pace.gui.util;

import javax.swing.JComponent;

/**
 * A label together with the component it describes, as placed side by side on a form. The label
 * may be a JLabel or a panel wrapping one.
 */
public class LabeledComponent {

    private final JComponent label;

    private final JComponent component;

    public LabeledComponent(JComponent label, JComponent component) {
        this.label = label;
        this.component = component;
    }

    public JComponent getLabel() {
        return label;
    }

    public JComponent getComponent() {
        return component;
    }
}
