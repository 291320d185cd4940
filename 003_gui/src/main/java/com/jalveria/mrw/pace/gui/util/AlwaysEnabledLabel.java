/*
 * JLabel that stays enabled: every constructor just delegates to JLabel, and only setEnabled is
 * overridden.
 */
package com.jalveria.mrw.pace.gui.util;

import javax.swing.Icon;
import javax.swing.JLabel;

public class AlwaysEnabledLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    public AlwaysEnabledLabel() {
        super();
    }

    public AlwaysEnabledLabel(Icon image, int horizontalAlignment) {
        super(image, horizontalAlignment);
    }

    public AlwaysEnabledLabel(Icon image) {
        super(image);
    }

    public AlwaysEnabledLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }

    public AlwaysEnabledLabel(String text, int horizontalAlignment) {
        super(text, horizontalAlignment);
    }

    public AlwaysEnabledLabel(String text) {
        super(text);
    }

    /**
     * The argument is ignored and true is always passed up, so callers that disable this label
     * leave it drawn in its enabled look.
     */
    @Override
    public void setEnabled(boolean newValue) {
        super.setEnabled(true);
    }

}
