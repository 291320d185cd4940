package com.jalveria.mrw.pace.gui.util;

import com.jalveria.util.TriStateBoolean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Check box showing a {@link TriStateBoolean}. A click cycles UNDEFINED, TRUE, FALSE; UNDEFINED is
 * shown unselected and disabled-looking (the model is armed but not selected). Every change of
 * the state, by code or by a click, fires the bound property "state".
 */
public class TriStateBooleanCheckBox extends JCheckBox {

    private static final long serialVersionUID = 1L;

    private TriStateBoolean state = TriStateBoolean.UNDEFINED;

    public TriStateBooleanCheckBox() {
        super();
        showState();
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setState(next(state));
            }
        });
    }

    public TriStateBoolean getState() {
        return state;
    }

    public void setState(TriStateBoolean state) {
        TriStateBoolean oldState = this.state;
        this.state = state == null ? TriStateBoolean.UNDEFINED : state;
        showState();
        firePropertyChange("state", oldState, this.state);
    }

    private static TriStateBoolean next(TriStateBoolean state) {
        switch (state) {
        case UNDEFINED:
            return TriStateBoolean.TRUE;
        case TRUE:
            return TriStateBoolean.FALSE;
        default:
            return TriStateBoolean.UNDEFINED;
        }
    }

    private void showState() {
        getModel().setSelected(state == TriStateBoolean.TRUE);
        getModel().setArmed(state == TriStateBoolean.UNDEFINED);
        getModel().setPressed(state == TriStateBoolean.UNDEFINED);
    }
}
