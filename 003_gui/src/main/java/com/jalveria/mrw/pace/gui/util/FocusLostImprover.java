package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.ApplicationComponent;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Utility class that synchronizes field updates in JGoodies with the
 * actual property model.
 * The problem is that when Actions are run in the Model, the content
 * of fields is not always properly flushed into the Model. When this 
 * class detects such changes it simulates a focusLost on the current
 * focus owner.
 */
public class FocusLostImprover implements PropertyChangeListener, ApplicationComponent, AWTEventListener {
	
	/**
	 * Matched as a substring of the listener class name, so nested listener classes of Bindings
	 * are also hit.
	 */
	private static final String BINDINGS_FOCUS_LISTENER_SIGNATURE = "com.jgoodies.binding.adapter.Bindings";
	
	/**
	 * Function keys are treated like modifier shortcuts because they can trigger actions without
	 * moving focus.
	 */
	private static final Set<Integer> FUNCTION_KEYS = new HashSet<Integer>(Arrays.asList(new Integer[] {KeyEvent.VK_F1,
				KeyEvent.VK_F2, KeyEvent.VK_F3, KeyEvent.VK_F4, KeyEvent.VK_F5, KeyEvent.VK_F6, KeyEvent.VK_F7, KeyEvent.VK_F8,
				KeyEvent.VK_F9, KeyEvent.VK_F10, KeyEvent.VK_F11, KeyEvent.VK_F12 }));
		
	private JComponent focusOwner = null;
	
	private PropertyChangeEvent lastChangeEvent = null;
	
	/** Creates the FocusLostImprover.
	 *  Subscribe to property changes in the permanent focus owner.
	 *  Set up an AWTEventListener to also receive mouse and key events.
	 */
	public FocusLostImprover() {
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Only permanent focus changes are tracked; temporary ones, such as focus moving into a
		// popup, leave focusOwner unchanged.
		manager.addPropertyChangeListener("permanentFocusOwner", this);
		// Application-wide listener: sees every mouse and key event, not just those of one window.
		Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}

	/* (non-Javadoc)
	 * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
	 */
	@Override
	public void eventDispatched(AWTEvent event) {
		if (event instanceof MouseEvent) {
			MouseEvent e = (MouseEvent) event;
			if (e.getID() == MouseEvent.MOUSE_RELEASED) {
				Component component = e.getComponent();
				// A release on the field itself does not leave it; a release on any other
				// component, including a child, does flush.
				if (component.equals(focusOwner)) {
					// same component doesn't mean focus lost
					return;
				}
				fireFocusLost();
			}
		} else if (event instanceof KeyEvent) {
			KeyEvent e = (KeyEvent) event;
			// Plain typing never flushes; only key combinations that may fire actions do.
			if (e.isControlDown()||e.isAltDown()||e.isAltGraphDown()||e.isMetaDown()||FUNCTION_KEYS.contains(e.getKeyCode())) {
				fireFocusLost();
			}
		}
	}	
	
	/*
	 * Invokes the doPropertyChange event on the awt event having the right
	 * information has loose focus.
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(final PropertyChangeEvent e) {
		synchronized (this) {
			// Only the latest event is kept, so several changes before the queued task runs
			// collapse into one update with the newest owner.
			lastChangeEvent = e;
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					// Runs on the event dispatch thread, where focusOwner is also read.
					doPropertyChange();
				}
			});
		}
	}
	
	public void doPropertyChange(PropertyChangeEvent e) {
		focusOwner = getFocusOwner(e.getNewValue());
	}
	
	/**
	 * Simulates a focusLost event on the current focusOwner.
	 */
	public void fireFocusLost() {
		if (focusOwner == null) {
			return;
		}
		// Only JGoodies binding listeners receive the synthetic FOCUS_LOST; other listeners are
		// not notified and focus does not actually move.
		for (FocusListener focusListener: focusOwner.getFocusListeners()) {
			if (focusListener.getClass().getName().contains(BINDINGS_FOCUS_LISTENER_SIGNATURE)) {
				focusListener.focusLost(new FocusEvent(focusOwner, FocusEvent.FOCUS_LOST));
			}
		}
	}

	public void doPropertyChange() {
		synchronized (this) {
			if (lastChangeEvent != null) {
				doPropertyChange(lastChangeEvent);
			}
			lastChangeEvent = null;
		}
	}

	private JComponent getFocusOwner(Object newowner) {
		// Walks up the parents to the nearest JComponent; a non-Component value or a top reached
		// without one gives null.
		while (newowner != null &&  !(newowner instanceof JComponent))	{
			if (newowner instanceof Component) {
				newowner = ((Component)newowner).getParent();
			} else {
				newowner = null;
			}
		}
		return newowner == null ? null : (JComponent)newowner;
	}

	@Override
	public void setup() {
	}

	public void cleanupAndDisconnect() {
		KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		manager.removePropertyChangeListener("permanentFocusOwner", this);
		// Both global registrations are removed, so this must be called once the instance is no
		// longer wanted.
		Toolkit.getDefaultToolkit().removeAWTEventListener(this);
	}


}
