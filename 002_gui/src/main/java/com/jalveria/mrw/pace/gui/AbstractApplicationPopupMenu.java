/*
 * Opens a context popup menu for any component when the mouse popup trigger fires or Ctrl+Space is
 * pressed, using one application-wide AWT listener. Menu entries come from two sources, in this
 * order: actions supplied by the clicked tree node, the component and its ancestors, and then the
 * subclass's popup actions that match the clicked item. Each entry is a key/action pair: a key
 * containing "/" files the action under a named submenu, and a null action means a separator.
 * Prefix flags on popup action names choose the wrappers put around an action looked up in the
 * action manager. Opening a new popup first closes the previous one and disconnects the wrappers
 * created for it.
 */
package com.jalveria.mrw.pace.gui;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.actions.ActualObjectAction;
import com.jalveria.mrw.pace.gui.actions.DefaultPaceAction;
import com.jalveria.mrw.pace.gui.popup.ActualAndParentObjectAction;
import com.jalveria.mrw.pace.gui.popup.ComponentWithActions;
import com.jalveria.mrw.pace.gui.popup.NullActionEventAction;
import com.jalveria.mrw.pace.gui.popup.PopupAction;
import com.jalveria.mrw.pace.gui.popup.PopupActionWrapper;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.util.PaceItem;
import com.jalveria.mrw.pace.gui.util.PaceObjectSupport;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.Log;
import com.jalveria.util.Tuple;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public abstract class AbstractApplicationPopupMenu implements ApplicationComponent {
	/**
	 * Created in setup and removed again in cleanupAndDisconnect.
	 */
	private PaceAwtEventListener paceAwtEventListener = null;
	/**
	 * Non-null only while a popup built by showPopup is open; closePopup resets it to null.
	 */
	private JPopupMenu popup = null;
	/**
	 * Outermost wrapper of each action built for the current popup, kept so closePopup can
	 * disconnect them.
	 */
	private Set<DefaultPaceAction> createdActions = new HashSet<DefaultPaceAction>();
	/**
	 * Must be set before a popup containing subclass actions is built, because createAction
	 * dereferences it without a null check.
	 */
	private ApplicationActionManager actionManager = null;

	@Override
	public void setup() {
		paceAwtEventListener = new PaceAwtEventListener();
		// Registered on the default toolkit, so mouse and key events from every component in the
		// application reach the listener.
		Toolkit.getDefaultToolkit().addAWTEventListener(paceAwtEventListener, AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
	}

	@Override
	public void cleanupAndDisconnect() {
		// The listener is removed before closing, so no event arriving later can reopen a popup.
		Toolkit.getDefaultToolkit().removeAWTEventListener(paceAwtEventListener);
		closePopup();
	}

	private class PaceAwtEventListener implements AWTEventListener {
		/**
		 * Only the Ctrl, Alt and Shift bits are compared. Ctrl+Shift+Space yields CTRL|SHIFT,
		 * which is not equal to CTRL and is ignored; Meta is outside the mask and does not block a
		 * match.
		 */
		static final int keyMask = InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;

		@Override
		public void eventDispatched(AWTEvent event) {
			if (event instanceof MouseEvent) {
				MouseEvent e = (MouseEvent) event;
				if (e.isPopupTrigger()) {
					Component component = e.getComponent();
					showPopup(component, e.getX(), e.getY());
					// popup is non-null here only if showPopup built a new menu, so the event is
					// consumed only when a menu actually appeared.
					if (popup != null) {
						e.consume();
					}
				}
			} else if (event instanceof KeyEvent) {
				KeyEvent e = (KeyEvent) event;
				if (e.getKeyCode() == KeyEvent.VK_SPACE && (e.getModifiersEx() & keyMask) == InputEvent.CTRL_DOWN_MASK) {
					// Only the press opens the menu; the release of the same key combination
					// passes through unconsumed.
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						Log.debug(this, "CTRL SPACE: Showing popup!");
						FocusManager focusManager = FocusManager.getCurrentManager();
						Component c = focusManager.getFocusOwner();
						// component is focused and its location is the
						// location of the popup menu: (0,0) inside the component
						java.awt.Point point = new java.awt.Point(0, 0);
						adjustLocationForSelection(c, point);
						showPopup(c, (int) point.getX(), (int) point.getY());
						if (popup != null) {
							e.consume();
						}
					}
				}
			}
		}

	}

	/**
	 * Moves the point to the top-left corner of the single selected tree row, or of the first cell
	 * in the selected table row. With no selection, or with several tree rows selected, the point
	 * is left unchanged at the value it was given.
	 */
	private static void adjustLocationForSelection(Component c, java.awt.Point location) {
		int x = (int) location.getX();
		int y = (int) location.getY();
		if (c instanceof JTree) {
			int[] rows = ((JTree) c).getSelectionRows();
			if (rows != null && rows.length == 1) {
				Rectangle rowBounds = ((JTree) c).getRowBounds(rows[0]);
				x = rowBounds.x;
				y = rowBounds.y;
			}
		} else if (c instanceof JTable) {
			int row = ((JTable) c).getSelectedRow();
			// getSelectedRow returns -1 when no row is selected.
			if (row >= 0) {
				Rectangle cellRect = ((JTable) c).getCellRect(row, 0, false);
				x = cellRect.x;
				y = cellRect.y;
			}
		}
		location.setLocation(x, y);
	}

	/**
	 * Component actions are collected first and matching item actions are appended after them,
	 * which fixes their order in the menu. If both lists are empty, no menu is shown and popup
	 * stays null.
	 */
	private void showPopup(Component component, int x, int y) {
		if (popup != null) {
			closePopup();
		}
		List<Tuple<String, Action>> componentActions = getComponentActions(component, x, y);
		// get items from PaceObjectSupport
		PaceItem item = PaceObjectSupport.getClickedItem(component, x, y, true);
		if (item != null) {
			componentActions.addAll(getPopupItems(item, component));
		}
		if (componentActions.size() > 0) {
			popup = createPopupMenu(componentActions);
			popup.show(component, x, y);
		}
	}

	/**
	 * Collects actions from the tree node under the point first, then from the component itself
	 * and then from each ancestor up to the top. Actions closer to the click therefore come
	 * earlier in the list.
	 */
	private List<Tuple<String, Action>> getComponentActions(Component component, int x, int y) {
		List<Tuple<String, Action>> actions = new ArrayList<>();
		if (component instanceof JTree) {
			TreePath pathForLocation = ((JTree) component).getPathForLocation(x, y);
			if (pathForLocation != null) {
				if (pathForLocation.getLastPathComponent() instanceof ComponentWithActions) {
					List<Tuple<String, Action>> newActions = ((ComponentWithActions) pathForLocation
							.getLastPathComponent()).getActions();
					if (newActions != null && newActions.size() > 0) {
						actions.addAll(newActions);
					}
				}
			}
		}
		while (component != null) {
			if (component instanceof ComponentWithActions) {
				actions.addAll(((ComponentWithActions) component).getActions());
			}
			component = component.getParent();
		}
		return actions;
	}

	/**
	 * For the key "Edit/Copy", split gives ["Edit","Copy"], and the action joins the submenu
	 * "Edit". For "Edit/", split drops the trailing empty string, which leaves ["Edit"], so the
	 * endsWith check is needed to route it to a submenu. Each submenu is placed where its name
	 * first appears. The flag starts true, so leading separators are dropped and runs of
	 * separators collapse to one.
	 */
	private JPopupMenu createPopupMenu(List<Tuple<String, Action>> componentActions) {
		JPopupMenu newPopup = new JPopupMenu("popupMenu");
		Map<String, ApplicationMenu> subMenus = new HashMap<String, ApplicationMenu>();
		boolean lastPopupItemWasSeparator = true;
		for (Tuple<String, Action> action : componentActions) {
			String[] items = action.getKey().split("/");
			if (items.length > 1 || action.getKey().endsWith("/")) {
				boolean isNewMenu = !subMenus.containsKey(items[0]);
				ApplicationMenu menu = getPaceMenu(newPopup, subMenus, items[0]);
				menu.getActions().add(action.getValue());
				if (isNewMenu) {
					// A newly placed submenu counts as a visible item, so a separator after it is
					// kept.
					lastPopupItemWasSeparator = false;
				}
				continue;
			} else {
				if (action.getValue() != null || !lastPopupItemWasSeparator) {
					if (action.getValue() == null) {
						newPopup.addSeparator();
					} else {
						newPopup.add(action.getValue());
					}
				} else {
					continue;
				}
			}
			lastPopupItemWasSeparator = action.getValue() == null;
		}
		if (lastPopupItemWasSeparator && newPopup.getComponentCount() > 0) {
			// Removes a trailing separator left when the last item added was a separator.
			newPopup.remove(newPopup.getComponentCount() - 1); // remove last separator
		}
		for (ApplicationMenu subMenu : subMenus.values()) {
			// Submenus are set up only after the loop, so each one sees its complete action list.
			subMenu.setup();
		}
		return newPopup;
	}

	/**
	 * Candidates are tested against the clicked item in list order; a null name stands for a
	 * separator.
	 */
	public abstract List<PopupAction> getPopupActions();

	private List<Tuple<String, Action>> getPopupItems(PaceItem item, Component component) {
		List<Tuple<String, Action>> addedItems = new ArrayList<Tuple<String, Action>>();
		if (item != null) {
			Log.debug(
					this,
					"item UO: " + item.userObject + " PO: " + item.parentObject + " AO: "
							+ item.actualObject);
			Set<String> addedItemsSet = new TreeSet<String>();
			for (PopupAction popupAction : getPopupActions()) {
				String popupActionName = popupAction.popupAction;
				// A name is recorded only after it matches, so a later entry with the same name is
				// skipped only once an earlier one has been used.
				if (popupActionName != null && addedItemsSet.contains(popupActionName)) {
					continue;
				}
				if (popupAction.matches(item)) {
					// Separators use the key "", which contains no "/", so createPopupMenu keeps
					// them in the top level.
					if (popupActionName == null) {
						addedItems.add(new Tuple<String, Action>("", null));
					} else {
						Action createdAction = createAction(popupActionName,
								item.actualObject, item.parentObject, component, item.currentSelection == null ?
								VariableMapUtils.getDefaultVariableMap() : item.currentSelection.getVariableMap());
						if (createdAction != null) {
							// The key keeps the full name, including any path and prefix flags, so
							// createPopupMenu can still route the action to its submenu.
							addedItems.add(new Tuple<String, Action>(popupActionName, createdAction));
						}
						addedItemsSet.add(popupActionName);
					}
				}
			}
		}
		return addedItems;
	}

	private DefaultPaceAction createAction(String action, Object actualObject, Object parentObject,
			Component component, VariableMapFactory.VariableMap variableMap) {
		int lastIndexOf = action.lastIndexOf('/');
		String myAction = null;
		if (lastIndexOf >= 0) {
			myAction = action.substring(lastIndexOf + 1);
		} else {
			myAction = action;
		}
		boolean isNewDontOpenAction = false;
		if (myAction.startsWith("*")) {
			myAction = myAction.substring(1);
			isNewDontOpenAction = true;
		}
		boolean isActualObjectAction = false;
		if (myAction.startsWith("-")) {
			myAction = myAction.substring(1);
			isActualObjectAction = true;
		}
		boolean isActualAndParentObjectAction = false;
		if (myAction.startsWith("_")) {
			myAction = myAction.substring(1);
			isActualAndParentObjectAction = true;
		}
		boolean isComponentAction = false;
		if (myAction.startsWith("=")) {
			myAction = myAction.substring(1);
			isComponentAction = true;
		}
		DefaultPaceAction paceAction = actionManager.getAction(myAction);
		if (paceAction != null) {
			// PopupActionWrapper is always the innermost wrapper; each flag set adds one more
			// layer around it.
			paceAction = new PopupActionWrapper(paceAction);
			if (isNewDontOpenAction) {
				paceAction = new NullActionEventAction(paceAction);
			}
			if (isActualObjectAction) {
				paceAction = new ActualObjectAction(actualObject, paceAction);
			}
			if (isActualAndParentObjectAction) {
				paceAction = new ActualAndParentObjectAction(actualObject, parentObject, paceAction, variableMap);
			}
			if (isComponentAction) {
				DefaultPaceAction newPaceAction = new ActualObjectAction(component, paceAction);
				// The component wrapper copies the enabled state of the action it wraps.
				newPaceAction.setEnabled(paceAction.isEnabled());
				paceAction = newPaceAction;
			}
			// The outermost wrapper cleans the inner ones; closePopup cleans it.
			createdActions.add(paceAction);
		}
		return paceAction;
	}

	/**
	 * Returns the existing submenu for the name, or creates a non-permanent one with an empty
	 * action list and appends it to the popup.
	 */
	private static ApplicationMenu getPaceMenu(JPopupMenu popup, Map<String, ApplicationMenu> subMenus,
			String name) {
		ApplicationMenu menu = subMenus.get(name);
		if (menu == null) {
			menu = new ApplicationMenu(name);
			menu.setPermanentMenu(false);
			subMenus.put(name, menu);
			menu.setActions(new ArrayList<Object>());
			popup.add(menu);
		}
		return menu;
	}

	/**
	 * Does nothing if no popup is open. Otherwise it hides the menu and disconnects any Disposable
	 * menu components and every wrapper created for this popup.
	 */
	public void closePopup() {
		if (popup == null) {
			return;
		}
		popup.setVisible(false);
		for (Component component : popup.getComponents()) {
			if (component instanceof Disposable) {
				((Disposable) component).cleanupAndDisconnect();
			}
		}
		for (DefaultPaceAction action : createdActions) {
			action.cleanupAndDisconnect();
		}
		createdActions.clear();
		popup.removeAll();
		popup = null;
	}

	public JPopupMenu getPopup() {
		return popup;
	}

	/**
	 * Builds names from the outermost ancestor down to the component, because each entry is added
	 * at the front. For a tree, the node entry is added first and the tree's own entry then goes
	 * in front of it. A component with a null name yields "SimpleName-". A named button with an
	 * action command uses the command in place of its name.
	 */
	public static List<String> gatherComponentTree(Component component, int x, int y) {
		LinkedList<String> componentNames = new LinkedList<String>();
		while (component != null) {
			if (component.getName() != null) {
				if (component instanceof JButton && ((JButton) component).getActionCommand() != null) {
					componentNames.addFirst(component.getClass().getSimpleName() + "-" + ((JButton) component).getActionCommand());
				} else if (component instanceof JTree) {
					TreePath pathForLocation = ((JTree) component).getPathForLocation(x, y);
					if (pathForLocation != null && pathForLocation.getLastPathComponent() instanceof PaceDefaultTreeNode) {
						PaceDefaultTreeNode<?> paceDefaultTreeNode = (PaceDefaultTreeNode<?>) pathForLocation.getLastPathComponent();
						componentNames.addFirst(paceDefaultTreeNode.getClass().getSimpleName() + "-" + paceDefaultTreeNode.getName());
					}
					componentNames.addFirst(component.getClass().getSimpleName() + "-" + component.getName());
				} else {
					componentNames.addFirst(component.getClass().getSimpleName() + "-" + component.getName());
				}
			} else {
				componentNames.addFirst(component.getClass().getSimpleName() + "-");
			}
			component = component.getParent();
		}
		return componentNames;
	}

	/**
	 * Supplies the manager that createAction uses to look up actions by name.
	 */
	public void setActionManager(ApplicationActionManager actionManager) {
		this.actionManager = actionManager;
	}
}
