package com.jalveria.mrw.pace.gui.util.form;

import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jidesoft.swing.JideToggleButton;

/**
 * Static factory for buttons named and initialised from the resources. The name is the tab form
 * prefix (empty without tab), then the name and the postfix.
 */
public class ButtonFactory {

    private ButtonFactory() {
        // only static methods
    }

    public static JideToggleButton createToggleButton(DefaultTab<?> tab, String name, String postfix) {
        JideToggleButton button = new JideToggleButton();
        ResourceUtil.initComponentName(button, (tab == null ? "" : tab.getFormPrefix()) + name + postfix);
        ResourceUtil.initComponent(button, tab);
        return button;
    }
}
