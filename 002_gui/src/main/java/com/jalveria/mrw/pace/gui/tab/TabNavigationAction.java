package com.jalveria.mrw.pace.gui.tab;

import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.util.ResourceUtil;
import com.jalveria.mrw.pace.util.Disposable;
import com.jgoodies.binding.list.ObservableList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * you can use this action to navigate between tabs. It replaces the current tab by the tab of the object found at
 * the given distance in the list.
 *
 * @param <T>
 */
public class TabNavigationAction<T> extends AbstractAction implements ListDataListener, Disposable {

	private static final long serialVersionUID = 1L;
	private ObservableList<T> list;
    private T targetObject;
    private GuiSelection<T> currentObject;
    private int delta;

    /**
     * 
     * @param resourceId
     * @param content a sorted collection of objects represented in the list you navigate (must be a list so we can use indices)
     * @param currentObject the object whose tab is the one you are redirecting with a tab navigation control
     * @param delta -1 (left/go to prev object in collection), +1 (right/go to next object in collection)
     */
    public TabNavigationAction(String resourceId, ObservableList<T> content, GuiSelection<T> currentObject, int delta, DefaultTab<?> tabToClose) {
		// The listener stays registered until cleanupAndDisconnect, so every list change
		// recomputes the target.
		content.addListDataListener(this);
        this.delta = delta;
        this.list = content;
        this.currentObject = currentObject;
        ResourceUtil.initAction(this, resourceId);
        resetTargetObject();
    }

    public void resetTargetObject() {
        // With no current object the action is only disabled, and targetObject keeps its previous
        // value.
        if (currentObject == null) {
            setEnabled(false);
            return;
        }
        int indexOf = list.indexOf(currentObject.getObject());
        if (indexOf < 0) {
            // the content supplied does not include the object for which we try to navigate
            setEnabled(false);
            return;
        }
        // For example, at index 0 with delta -1 the target index is -1. At the last index with
        // delta +1 it equals size(). Both disable the action.
        int targetIndex = indexOf + delta;
        if ((targetIndex < 0) || (targetIndex >= list.size())) {
            this.targetObject = null;
        } else {
            this.targetObject = list.get(targetIndex);
        }
        setEnabled(this.targetObject != null);
    }

    public void actionPerformed(ActionEvent e) {
		GuiSelection<T> targetSelection = new GuiSelection<T>(targetObject, currentObject.getVariableMap(), currentObject.getRootFile());
		AbstractApplicationFrame.instance().getTabs().replaceCurrentTab(targetSelection, true);
    }

    /**
     * Any list change can shift indices, so the neighbour is looked up again.
     */
    public void contentsChanged(ListDataEvent e) {
        resetTargetObject();
    }

    public void intervalAdded(ListDataEvent e) {
        resetTargetObject();
    }

    public void intervalRemoved(ListDataEvent e) {
        resetTargetObject();
    }

    /**
     * Detaching from the list stops further updates. After this the action stays disabled, and its
     * fields are null.
     */
    public void cleanupAndDisconnect() {
    	list.removeListDataListener(this);
    	list = null;
    	targetObject = null;
    	currentObject = null;
    	setEnabled(false);
    }
}
