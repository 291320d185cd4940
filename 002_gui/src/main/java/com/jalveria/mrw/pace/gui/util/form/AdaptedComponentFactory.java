package com.jalveria.mrw.pace.gui.util.form;

import com.jalveria.mrw.pace.gui.util.ComponentStateAdapter;
import com.jalveria.mrw.pace.gui.util.EmptyableComponent;
import com.jalveria.mrw.pace.gui.util.LabeledComponent;

import java.awt.event.FocusListener;

import javax.swing.JComponent;

/**
 * Static helpers that attach listeners and state adapters to form components and return what has
 * to be placed on the form.
 */
public class AdaptedComponentFactory {

    private AdaptedComponentFactory() {
        // only static methods
    }

    /**
     * Adds the focus listener, if any, and returns the same component. A wrapped check box gets
     * the listener on the check box itself, the part that takes the focus.
     */
    public static <C extends JComponent> C withFocusListener(C component, FocusListener focusListener) {
        if (focusListener != null) {
            if (component instanceof CheckBoxFactory.CheckBoxWrapper) {
                ((CheckBoxFactory.CheckBoxWrapper) component).getCheckBox().addFocusListener(focusListener);
            } else {
                component.addFocusListener(focusListener);
            }
        }
        return component;
    }

    /**
     * Puts the component under control of the adapter. For NON_EMPTY the component is wrapped in
     * an {@link EmptyableComponent} first, and that wrapper is returned to be placed instead.
     */
    public static JComponent withComponentStateAdapter(JComponent component, ComponentStateAdapter componentStateAdapter) {
        JComponent adaptedComponent = component;
        if (componentStateAdapter.getStateApplier() == ComponentStateAdapter.StateApplier.NON_EMPTY) {
            adaptedComponent = new EmptyableComponent(component);
        }
        componentStateAdapter.addComponent(adaptedComponent);
        return adaptedComponent;
    }

    /**
     * VISIBLE controls label and component; ENABLED and NON_EMPTY only the component (the label
     * stays enabled and filled).
     */
    public static LabeledComponent withComponentStateAdapter(LabeledComponent component, ComponentStateAdapter componentStateAdapter) {
        switch (componentStateAdapter.getStateApplier()) {
        case VISIBLE:
            componentStateAdapter.addComponent(component.getLabel(), component.getComponent());
            return component;
        case NON_EMPTY:
            return new LabeledComponent(component.getLabel(), withComponentStateAdapter(component.getComponent(), componentStateAdapter));
        default:
            componentStateAdapter.addComponent(component.getComponent());
            return component;
        }
    }
}
