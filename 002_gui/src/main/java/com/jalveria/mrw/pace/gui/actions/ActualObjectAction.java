package com.jalveria.mrw.pace.gui.actions;

import com.jalveria.mrw.pace.gui.util.ResourceUtil;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Wrapper class wat het werken met menu's ondersteunt. Via deze wrapper werkt het actualObject mechanisme ook: de
 * source van het event wordt vervangen door het actualObject voordat de gewrapte action wordt aangeroepen.
 */
public class ActualObjectAction extends DefaultPaceAction implements PropertyChangeListener {

  private static final long serialVersionUID = 1L;

  private final DefaultPaceAction newAction;

  private Object actualObject;

  public ActualObjectAction(Object actualObject, DefaultPaceAction newAction) {
    super(newAction.getName());
    this.newAction = newAction;
    this.actualObject = actualObject;
    // set the most important properties first so that when the remaining
    // properties are copied,
    // the setters know what to do :)
    newAction.setActualObject(actualObject);
    // Any property change of the wrapped action copies its enabled state onto this wrapper.
    newAction.addPropertyChangeListener(this);

    ResourceUtil.initAction(this, newAction.getName());

    // A null event only synchronizes the initial enabled state; propertyChange ignores its
    // argument.
    propertyChange(null);

  }

  @Override
  public void cleanupAndDisconnect() {
    newAction.removePropertyChangeListener(this);
    newAction.cleanupAndDisconnect();
    // The wrapped action is disconnected and loses its actual object along with this wrapper.
    newAction.setActualObject(null);
    super.cleanupAndDisconnect();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // nu ff de source overschrijven door de actualObject
    e.setSource(actualObject);

    newAction.actionPerformed(e);
  }

  /**
   * Neemt de enabled-status van de gewrapte action over.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    setEnabled(newAction.isEnabled());

  }

}
