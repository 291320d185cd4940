/*
 * Lets the user find out the names of on-screen components by holding Shift and Ctrl and releasing
 * the left mouse button on one. A global mouse listener added in setup catches that release and
 * opens a movable popup listing the names of the clicked component and its named ancestors,
 * outermost first. Each name is a hyperlink-style button sharing one listener, which copies the
 * button text to the system clipboard and hides the popup. When the popup hides, the popup
 * listener detaches the copy listener from the buttons and clears the popup field, so only one
 * popup is tracked at a time.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.util.ComponentNameFormatter;
import com.jalveria.util.Log;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.popup.JidePopupFactory;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

/**
 * Toont bij een linkerklik met Shift+Ctrl een popup met de namen van de componenten onder de muis.
 * Een klik op een naam kopieert die naar het klembord.
 */
public class ApplicationComponentNamer implements ApplicationComponent, ClipboardOwner {
    /**
     * Kept so cleanupAndDisconnect removes exactly the instance that setup registered.
     */
    private PaceAwtEventListener paceAwtEventListener;

    /**
     * The popup currently tracked, or null after popupMenuWillBecomeInvisible has cleared it;
     * showPopup and closePopup both test it.
     */
    private JidePopup popup;

    /**
     * One listener instance, added to every new popup and removed from it again when that popup
     * hides.
     */
    private PopupMenuListener popupMenuListener = new PopupMenuListenerImplementation();

    public void setup() {
        paceAwtEventListener = new PaceAwtEventListener();
        // MOUSE_EVENT_MASK delivers press, release, click, enter and exit events from every
        // component of the application, but no motion events.
        Toolkit.getDefaultToolkit().addAWTEventListener(paceAwtEventListener, AWTEvent.MOUSE_EVENT_MASK);
    }

    public void cleanupAndDisconnect() {
        Toolkit.getDefaultToolkit().removeAWTEventListener(paceAwtEventListener);

        // Does nothing when no popup is open.
        closePopup();
    }

    private class PaceAwtEventListener implements AWTEventListener {
        /**
         * The test requires both bits to be set and ignores all other modifiers, so Shift+Ctrl+Alt
         * with a left release also opens the popup.
         */
        int mouseMask = MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK;

        @Override
        public void eventDispatched(AWTEvent event) {
            if (event instanceof MouseEvent) {
                MouseEvent e = (MouseEvent) event;
                // check if LeftButton released with Shift+Ctrl
                if (e.getButton() == MouseEvent.BUTTON1 && e.getID() == MouseEvent.MOUSE_RELEASED && (e.getModifiersEx() & mouseMask) == mouseMask) {
                    final Component component = e.getComponent();
                    ((MouseEvent) event).consume();
                    showPopup(component, e);
                }
            }
        }

    }

    private void showPopup(Component component, MouseEvent e) {
        // An earlier popup is hidden first, so a new Shift+Ctrl click replaces it.
        if (popup != null) {
            closePopup();
        }
        // Names are gathered before the popup is built; if no component in the chain has a name,
        // the popup is shown without buttons.
        final List<String> componentNames = gatherComponentTree(component, e);

        popup = JidePopupFactory.getSharedInstance().createPopup();
        popup.addPopupMenuListener(popupMenuListener);
        popup.setOwner(component);
        popup.setMovable(true);
        popup.setOpaque(true);
        popup.setBackground(new Color(250, 249, 209));
        popup.getContentPane().setLayout(new JideBoxLayout(popup.getContentPane(), JideBoxLayout.Y_AXIS));
        if (popup.getContentPane() instanceof JPanel) {
            ((JPanel) popup.getContentPane()).setOpaque(true);
            ((JPanel) popup.getContentPane()).setBackground(new Color(250, 249, 209));
        }

        for (final String componentName : componentNames) {
            JButton button = new JideButton(componentName);
            ((JideButton) button).setButtonStyle(JideButton.HYPERLINK_STYLE);
            button.setOpaque(false);
            button.setForeground(Color.BLUE);
            // The shared listener is detached from these buttons again in
            // popupMenuWillBecomeInvisible.
            button.addActionListener(copyButtonTextOnClickAction);
            popup.getContentPane().add(button);

        }

        // use JidePopup instead the JPopupMenu
        popup.showPopup();

    }

    private void closePopup() {
        if (popup == null) {
            return;
        }
        popup.hidePopup();
    }

    /**
     * Doorloop de parent-keten vanaf de gegeven component tot de bovenste parent en verzamel de namen
     * van de componenten met een naam. De bovenste parent staat vooraan in de lijst.
     *
     * @param topEntry De component waarop geklikt is
     * @param e        Het muis-event, gebruikt voor de positie in een tree
     * @return De lijst met de namen van de componenten
     */
    private static List<String> gatherComponentTree(Component topEntry, MouseEvent e) {
        LinkedList<String> componentNames = new LinkedList<String>();
        // Unnamed components are walked through but add nothing. Clicking a named button in a
        // named panel in a named frame gives frame, panel, button in that order, because each name
        // is put in front.
        Component parent = topEntry;
        while (parent != null) {

            if (parent.getName() != null) {
                // A named button contributes its action command rather than its name.
                if (parent instanceof JButton && ((JButton) parent).getActionCommand() != null) {
                    componentNames.addFirst(ComponentNameFormatter.getHelpName(((JButton) parent).getActionCommand()));
                }

                else if (parent instanceof JTree) {
                    TreePath pathForLocation = ((JTree) parent).getPathForLocation(e.getX(), e.getY());
                    // The tree node under the mouse is added first and the tree's own name is then
                    // put in front of it, so the list reads tree, node.
                    if (pathForLocation != null && pathForLocation.getLastPathComponent() instanceof PaceDefaultTreeNode) {
                        PaceDefaultTreeNode treeNode = (PaceDefaultTreeNode) pathForLocation.getLastPathComponent();
                        componentNames.addFirst(ComponentNameFormatter.getHelpName(treeNode.getName()));
                    }
                    componentNames.addFirst(ComponentNameFormatter.getHelpName(parent.getName()));
                }

                else {
                    componentNames.addFirst(ComponentNameFormatter.getHelpName(parent.getName()));
                }
            }
            parent = parent.getParent();
        }
        return componentNames;
    }

    // ****************************************************************************************************************
    // Implementation of ClipboardOwner

    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }

    // ****************************************************************************************************************
    // CopyTextToClipboard-listener

    private ActionListener copyButtonTextOnClickAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() instanceof JButton) {
                StringSelection stringSelection = new StringSelection(((JButton) event.getSource()).getText());
                try {
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    // This class is passed as clipboard owner; its lostOwnership does nothing.
                    clipboard.setContents(stringSelection, ApplicationComponentNamer.this);
                } catch (java.lang.IllegalStateException e) {
                    Log.error(this, e, "Problem getting clipboard. Is another application using this?");
                }
                // Hiding fires popupMenuWillBecomeInvisible, which performs the cleanup of
                // listeners and the popup field.
                popup.hidePopup();
            }
        }
    };

    private final class PopupMenuListenerImplementation implements PopupMenuListener {
        @Override
        public void popupMenuCanceled(PopupMenuEvent e) {
        }

        @Override
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            // called when escape pressed, clicked elsewhere, or when buttonselected
            if (e.getSource() instanceof JidePopup) {
                // Taking the shared copy listener off each button leaves the discarded buttons
                // with no reference to it.
                for (final Component component : popup.getContentPane().getComponents()) {
                    if (component instanceof JButton) {
                        ((JButton) component).removeActionListener(copyButtonTextOnClickAction);
                    }
                }
            }
            if (popup != null) {
                // The listener removes itself and clears the field, so the next showPopup starts
                // from a null popup.
                popup.removePopupMenuListener(this);
                popup = null;
            }
        }

        @Override
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }
    }

    /**
     * Returns the open popup, or null when none is shown.
     */
    public JidePopup getPopup() {
        return popup;
    }
}
