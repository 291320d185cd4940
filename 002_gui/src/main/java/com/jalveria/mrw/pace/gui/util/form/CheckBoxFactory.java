package com.jalveria.mrw.pace.gui.util.form;

import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.gui.util.SwingSafePresentationModel;
import com.jgoodies.binding.adapter.Bindings;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

/**
 * Static factory for check boxes bound to a Boolean property. Names follow the other factories:
 * form prefix + trimmed prefix + resolved property + trimmed suffix.
 */
public class CheckBoxFactory {

    private CheckBoxFactory() {
        // only static methods
    }

    /**
     * Panel holding a check box at its left, so the check box does not stretch over the whole
     * cell. The name is on the check box; the enabled state is passed on to it.
     */
    public static class CheckBoxWrapper extends JPanel {

        private static final long serialVersionUID = 1L;

        private final JCheckBox checkBox;

        public CheckBoxWrapper(JCheckBox checkBox) {
            super(new BorderLayout());
            this.checkBox = checkBox;
            setOpaque(false);
            checkBox.setOpaque(false);
            add(checkBox, BorderLayout.WEST);
        }

        public JCheckBox getCheckBox() {
            return checkBox;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            checkBox.setEnabled(enabled);
        }
    }

    public static JComponent createCheckBoxComponent(DefaultTab<?> tab, SwingSafePresentationModel<?> presentationModel,
            String prefix, String propertyName, String suffix, boolean enabled) {
        String resolvedPropertyName = presentationModel.resolveVariables(propertyName);
        JCheckBox checkBox = new JCheckBox();
        Bindings.bind(checkBox, presentationModel.getModel(resolvedPropertyName, false));
        ResourceUtil.initComponentName(checkBox, new StringBuilder(String.valueOf(tab == null ? "" : tab.getFormPrefix()))
                .append(StringUtils.trimToEmpty(prefix)).append(resolvedPropertyName)
                .append(StringUtils.trimToEmpty(suffix)).toString());
        ResourceUtil.initComponent(checkBox, tab);
        CheckBoxWrapper wrapper = new CheckBoxWrapper(checkBox);
        wrapper.setEnabled(enabled);
        return wrapper;
    }
}
