package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.tree.PaceJTree;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Action wrapper of 'internal' TransferHandler action. These action act on the focus owner. Its enabled state depends on
 * the focus owner's transfer handler. It could be used for cut, copy, paste instead of the normal action map settings
 * offered by TransferHandler.
 */

public abstract class AbstractTransferHandlerAction extends DefaultPaceAction implements
        PropertyChangeListener, CaretListener {

  private static final long serialVersionUID = 1L;

  private JComponent prevFocusOwner = null;

  private JComponent focusOwner = null;

  private Object actionName;

  private PropertyChangeEvent lastChangeEvent = null;

  private ListSelectionListener listSelectionListener = new ListSelectionListener() {

    @Override
    public void valueChanged(ListSelectionEvent e) {
      // A selection change in the focused table re-evaluates enablement for the same focus owner.
      // The name "-" is not "selectedObject", so the permanent focus owner is looked up again.
      doPropertyChange(new PropertyChangeEvent(e.getSource(), "-", focusOwner, focusOwner));
    }

  };

  /**
   * The focus listener is registered at construction, before setup. cleanupAndDisconnect removes
   * it.
   */
  public AbstractTransferHandlerAction(String name, Object actionName) {
    super(name);
    this.actionName = actionName;
    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    manager.addPropertyChangeListener("permanentFocusOwner", this);
  }

  /**
   * @see DefaultPaceAction#setup()
   */
  @Override
  public void setup() {
    super.setup();
    AbstractApplication.instance().addPropertyChangeListener("selectedObject", this);
  }

  /**
   * Gets the focus owner from the event source, and invokes action on the focus owner
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // When the source is a button or menu item bound to a transfer action, getFocusOwner returns
    // the remembered focus owner rather than the button itself.
    JComponent clickedFocusOwner = getFocusOwner(e.getSource());
    if (clickedFocusOwner == null) {
      clickedFocusOwner = focusOwner;
    }
    if (clickedFocusOwner == null) {
      return;
    }
    Action action = clickedFocusOwner.getActionMap().get(actionName);
    if (action != null) {
      AbstractApplicationFrame.instance().setCursor(waitCursor);
      // The component is the event source, so the TransferHandler action works on that component.
      action.actionPerformed(new ActionEvent(clickedFocusOwner, ActionEvent.ACTION_PERFORMED, null));
      // finally request focus to the clickedFocusOwner, otherwise focus is
      // lost
      clickedFocusOwner.requestFocusInWindow();
      AbstractApplicationFrame.instance().setCursor(normalCursor);
    }
  }

  /**
   * Listener to permanentFocusOwner and selectedObject from AbstractApplication. The actual work is done later
   * using SwingUtilities.invokeLater
   */
  @Override
  public void propertyChange(PropertyChangeEvent e) {
    // Only the last event is kept. Several events arriving before the event thread runs collapse
    // into one update, and later runnables find null and do nothing. The lock guards
    // lastChangeEvent between the listener and the runnable.
    synchronized (this) {
      lastChangeEvent = e;
      SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {
          doPropertyChange();
        }
      });
    }
  }

  /**
   * Listener to permanentFocusOwner and selectedObject from AbstractApplication. Updates focusOwner and enables
   * this action depending on the focusOwner's transfer handler.
   * 
   * @param e
   *          Property change event
   */
  public void doPropertyChange(final PropertyChangeEvent e) {
    JComponent newFocusOwner;
    // get the focus owner either from selectedObject or from permanentFocusOwner
    if (e.getPropertyName().equals("selectedObject")) {
      // If selectedObject we update focusOwner only if the permanent focus owner is the tree
      newFocusOwner = focusOwner;
      // A selectedObject change matters only while focus is in the tree named "<application
      // code>.tree". Enablement is then recomputed for the unchanged owner.
      if (!((focusOwner instanceof PaceJTree) && ((PaceJTree) focusOwner).getName().equals(
              AbstractApplication.instance().getApplicationCode() + ".tree"))) {
        return;
      }
    } else {
      final Object owner =
          KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
      newFocusOwner = getFocusOwner(owner);
    }
    // prevFocusOwner moves only when the owner actually changes.
    if (newFocusOwner != prevFocusOwner) {
      prevFocusOwner = focusOwner;
    }

    // remove listeners from old focusOwner
    if (focusOwner instanceof JTextComponent) {
      ((JTextComponent) focusOwner).removeCaretListener(this);
    } else if (focusOwner instanceof JTable) {
      ((JTable) focusOwner).getSelectionModel().removeListSelectionListener(
              listSelectionListener);
    }

    // Caret and selection listeners move from the old owner to the new one. At most one component
    // carries them at a time.
    focusOwner = newFocusOwner;

    // add listeners to new focusOwner
    if (focusOwner instanceof JTextComponent) {
      ((JTextComponent) focusOwner).addCaretListener(this);
    } else if (focusOwner instanceof JTable) {
      ((JTable) focusOwner).getSelectionModel().addListSelectionListener(
              listSelectionListener);
    }

    // Without a focus owner or a transfer handler on it, the action is disabled.
    if (focusOwner != null) {
      TransferHandler transferHandler = focusOwner.getTransferHandler();
      if (transferHandler != null) {
        setEnabled(isEnabled(transferHandler, focusOwner));
      } else {
        setEnabled(false);
      }
    } else {
      setEnabled(false);
    }
  }

  /**
   * Handles the last queued property change event, if any.
   */
  public void doPropertyChange() {
    synchronized (this) {
      if (lastChangeEvent != null) {
        doPropertyChange(lastChangeEvent);
      }
      lastChangeEvent = null;
    }
  }

  /**
   * Listens to caret event on a text component. Internally it creates a property change event with property name caret
   * and delegates to propertyChange
   * 
   * @param e
   *          Caret event
   */
  @Override
  public void caretUpdate(CaretEvent e) {
	  // focusOwner niet meer opvragen via permanentFocusOwner
	  if (focusOwner instanceof JTextComponent) {
		  // Caret updates go through propertyChange, so they are coalesced with focus events on
		  // the event thread.
		  final PropertyChangeEvent pce = new PropertyChangeEvent(focusOwner, "caret", focusOwner, focusOwner);
	      propertyChange(pce);
	  }
  }

  /**
   * Walks up from the source to the first JComponent with a transfer handler. Returns null if no
   * ancestor has one or a non-JComponent parent is reached.
   */
  private JComponent getFocusOwner(Object source) {
    // if button is clicked and the action is copy, cut or paste, return previous focus owner
    if (source instanceof JButton) {
      if (((JButton) source).getAction() instanceof AbstractTransferHandlerAction) {
        return focusOwner;
      }
    }
    if (source instanceof JMenuItem) {
      if (((JMenuItem) source).getAction() instanceof AbstractTransferHandlerAction) {
        return focusOwner;
      }
    }

    // Side effect: every lookup that is not a transfer button or menu item overwrites
    // prevFocusOwner.
    prevFocusOwner = focusOwner;

    // Otherwise return (parent of) clicked component, if this is a JComponent
    while (source instanceof JComponent) {
      if (((JComponent) source).getTransferHandler() != null) {
        break;
      }
      if (((JComponent) source).getParent() instanceof JComponent) {
        source = (JComponent) ((JComponent) source).getParent();
      } else {
        source = null;
      }
    }

    if (source instanceof JComponent) {
      return (JComponent) source;
    }
    return null;
  }

  /**
   * Checks whether this action is enabled for the focus owner
   * 
   * @param transferHandler
   *          Transfer handler of the focus owner. Determines which flavors can/should be imported
   * @param focusOwner
   * @return True if action is enabled (focus owner has this action in its action map and it is enabled as well
   */
  abstract boolean isEnabled(TransferHandler transferHandler, JComponent focusOwner);

  /**
   * de-registers listeners to avoid memory-leak
   */
  @Override
  public void cleanupAndDisconnect() {
    final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    manager.removePropertyChangeListener("permanentFocusOwner", this);

    // remove listeners from old focusOwner
    if (focusOwner instanceof JTextComponent) {
      ((JTextComponent) focusOwner).removeCaretListener(this);
    } else if (focusOwner instanceof JTable) {
      ((JTable) focusOwner).getSelectionModel().removeListSelectionListener(
              listSelectionListener);
    }
    // Both listeners from the constructor and setup are removed here, together with the owner's
    // caret or selection listener.
    AbstractApplication.instance().removePropertyChangeListener("selectedObject", this);
    super.cleanupAndDisconnect();
  }
}
