package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.util.Log;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Verwerkt alle actions, die meegeven worden.
 */
public class ApplicationActionManager implements ApplicationComponent {

    /**
     * De TreeMap van alle acties. Deze worden gesorteerd door de naam.
     */
    private Map<String, DefaultPaceAction> actions = new TreeMap<String, DefaultPaceAction>();

    private PaceAwtEventListener paceAwtEventListener;

    /**
     * Actions are set up before the global key listener is registered, so no keystroke reaches an
     * action that was not set up.
     */
    public void setup() {
        for (DefaultPaceAction action : actions.values()) {
            action.setup();
        }
        paceAwtEventListener = new PaceAwtEventListener();
        Toolkit.getDefaultToolkit().addAWTEventListener(paceAwtEventListener, AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * Zet de lijst van alle acties. Deze worden gesorteerd door de naam.
     *
     * @param actions De lijst van alle te gebruiken acties
     */
    public void setActions(List<DefaultPaceAction> actions) {
        for (DefaultPaceAction action : actions) {
            // A later action with the same name replaces an earlier one; the TreeMap keeps the
            // actions in name order.
            this.actions.put(action.getName(), action);
        }
    }

    /**
     * Geef een PaceAction bij naam {@link com.jalveria.mrw.pace.gui.actions.DefaultPaceAction#getName()}.
     * Deze wordt naar het gevraagde type gecast.
     *
     * @param name Naam van de te krijgen actie
     * @param <T>  Het type van de actie
     *
     * @return De gevraagde actie
     */
    public <T extends DefaultPaceAction> T getAction(String name) {
        // Unchecked cast: an unknown name gives null, and a wrong type fails with a
        // ClassCastException where the caller assigns the result.
        return (T) actions.get(name);
    }

    public Collection<DefaultPaceAction> getActions() {
        return actions.values();
    }

    public void cleanupAndDisconnect() {
        // The key listener is removed before the actions are cleaned up, so no keystroke fires an
        // action during teardown.
        Toolkit.getDefaultToolkit().removeAWTEventListener(paceAwtEventListener);
        for (DefaultPaceAction action : actions.values()) {
            action.cleanupAndDisconnect();
        }
        actions.clear();
    }

    private class PaceAwtEventListener implements AWTEventListener {
        /**
         * Shift, Ctrl en Alt (extended modifiers)
         */
        private static final int MODIFIER_MASK = KeyEvent.SHIFT_DOWN_MASK | KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK;

        public void eventDispatched(AWTEvent event) {
            if (event instanceof KeyEvent) {
                KeyEvent keyEvent = (KeyEvent) event;
                for (final DefaultPaceAction action : actions.values()) {
                    if (!action.isInMenu() && action.isEnabled()) {
                        KeyStroke keyStroke = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
                        // Menu actions are skipped here. Only the Shift, Ctrl and Alt bits are
                        // compared: a Ctrl+X stroke masks to 128, while a Ctrl+Shift+X event masks
                        // to 192, so it does not match.
                        if (keyStroke != null && keyStroke.getKeyEventType() == keyEvent.getID() && keyStroke.getKeyCode() == keyEvent.getKeyCode() && (keyStroke.getModifiers() & MODIFIER_MASK) == (keyEvent.getModifiersEx() & MODIFIER_MASK)) {
                            // fire the action

                            Log.debug(this, "Performing keyEvent is: " + keyEvent.getID() + " " + KeyEvent.KEY_PRESSED + " " + keyEvent.getKeyCode() + " " + KeyEvent.VK_X + " " + keyEvent.getModifiers() + " " + KeyEvent.VK_A + " Action is " + action.getName() + " enabled ? " + action.isEnabled());
                            if (action.isEnabled()) {
                                // The focused component gets its focus-lost handling before the
                                // action runs.
                                AbstractApplicationFrame.instance().getFocusLostImprover().fireFocusLost();
                                action.actionPerformed(new ActionEvent(keyEvent.getSource(), 0, action.getName()));
                            }
                            // Actions are checked in name order, and only the first matching
                            // action handles the keystroke.
                            return;
                        }
                    }
                }
            }
        }
    }
}
