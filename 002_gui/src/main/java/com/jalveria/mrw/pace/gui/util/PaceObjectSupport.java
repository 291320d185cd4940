/*
 * Turns a component and an optional click position into a PaceItem that carries the selected
 * object, its parent, the finer object under the pointer, the GuiSelection and a
 * BasicPaceItemFilter. Three sources are handled: the application's main tree, a JideTabbedPane
 * tab, and otherwise the nearest DefaultTab among the component's ancestors. A coordinate of -1
 * means the current selection is used instead of the pointer position. When select is true, the
 * method also moves the selection in the component and in the application and requests focus. A
 * component that implements PaceItemHolder supplies its own item, and no other work is done.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.AbstractApplicationFrame;
import com.jalveria.mrw.pace.gui.model.GuiListSelection;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.GuiSituationListSelection;
import com.jalveria.mrw.pace.gui.model.ListTab;
import com.jalveria.mrw.pace.gui.popup.PopupLocation;
import com.jalveria.mrw.pace.gui.tab.AbstractListTab;
import com.jalveria.mrw.pace.gui.tab.AbstractObservableSituationListTab;
import com.jalveria.mrw.pace.gui.tab.AbstractTreeListTab;
import com.jalveria.mrw.pace.gui.tab.DefaultTab;
import com.jalveria.mrw.pace.gui.tree.PaceDefaultTreeNode;
import com.jalveria.mrw.pace.gui.tree.PaceJTree;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.ObservableSituationListProperty;
import com.jgoodies.binding.list.ObservableList;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * use this class to obtain all info about the object that has been 
 *  clicked in a component
 *
 */
public class PaceObjectSupport {
	/**
	 * Passing -1 for both coordinates makes userCoords false, so the item is built from the
	 * current selection.
	 */
	public static <T> PaceItem getClickedItem(Component component, boolean select) {
		return getClickedItem(component, -1, -1, select);
	}
	public static <T, S extends AbstractPaceObject> PaceItem getClickedItem(Component component, int x, int y, boolean select) {
		PaceItem paceItem = null;
		// A PaceItemHolder answers before the visibility check, so it returns its item even while
		// hidden.
		if( component instanceof PaceItemHolder)
			return ((PaceItemHolder)component).getPaceItem();
		// A component that is not visible yields null.
		if( !ComponentUtil.isVisible(component))
			return null;
		Object selectedObject = null;
		Object selectedObjectParent = null;
		boolean tab = false;
		boolean node = false;
		int tabIndex = -1;
		PopupLocation customPopupLocation = null;
		boolean insideTab = false;
		boolean selectionIsInline = false;
		Object selectedBasicPaceObject = null;
		
		GuiSelection<?> userGuiSelection = null;
		GuiSelection<?> parentTabGuiSelection = null;
		// Both coordinates must be non-negative; if either is negative, the current selection is
		// used.
		boolean userCoords = x>=0 && y>=0;
		Component componentWithFocus = null; 
		// Only the tree named after the application code plus ".tree" takes this path; any other
		// PaceJTree falls through to the ancestor walk.
		if( component instanceof PaceJTree && (AbstractApplication.instance().getApplicationCode()+".tree").equals(component.getName())) {
			TreePath selPath;
			if( userCoords )
				selPath = ((JTree)component).getPathForLocation(x, y);
			else
				selPath = ((JTree)component).getSelectionPath();
			// Clicking empty tree space gives a null path: node stays false, but because
			// IN_PACE_TREE is still set below, an item with a null object is returned.
			if( selPath!=null && selPath.getLastPathComponent() instanceof PaceDefaultTreeNode) {
				PaceDefaultTreeNode<?> treeNode = (PaceDefaultTreeNode<?>)selPath.getLastPathComponent();
				userGuiSelection = treeNode.getUserObject();
				selectedObject = userGuiSelection.getObject();
				// A situation-list selection takes its parent from the list property's own parent;
				// any other node takes the object of its parent tree node's GuiSelection.
				if (userGuiSelection instanceof GuiSituationListSelection) {
					selectedObjectParent = ((ObservableSituationListProperty<?,?>)((GuiSituationListSelection<?,?>)userGuiSelection).getObject()).getParent();
				} else
					if( treeNode.getParent() instanceof PaceDefaultTreeNode) {
						PaceDefaultTreeNode<?> parent = (PaceDefaultTreeNode<?>)treeNode.getParent();
						selectedObjectParent = ((GuiSelection<?>)parent.getUserObject()).getObject();
					}
				node = true;
			}
			componentWithFocus = component;
			customPopupLocation = PopupLocation.IN_PACE_TREE;
		} else if (component instanceof JideTabbedPane) {
			JideTabbedPane tabs = (JideTabbedPane)component;
			if( userCoords )
				tabIndex = tabs.getTabAtLocation(x,y);
			else
				tabIndex = tabs.getSelectedIndex();
			// A negative index means no tab is under the pointer or selected. IN_PACE_TABS is
			// still set, so an item with tab false is returned.
			if (tabIndex>=0) {
				tab = true;
				Component tabComponent = tabs.getComponentAt(tabIndex);
				// Tab content that is not a DefaultTab marks tab as true but leaves the object,
				// the selection and the focus target empty.
				if( tabComponent instanceof DefaultTab<?>) {
					DefaultTab<?> selTab = (DefaultTab<?>)tabComponent;
					userGuiSelection = selTab.getUserObject();
					selectedObject = userGuiSelection.getObject();
					if (userGuiSelection instanceof GuiListSelection) {
						
						selectedObjectParent = ((GuiListSelection<?>)userGuiSelection).getParentObject();
					}
					componentWithFocus = tabComponent;
				} 
				// With select set, a right-click on an inactive tab makes it the selected tab and
				// focuses the pane.
				if( select) {
					tabs.setSelectedIndex(tabIndex);
					tabs.requestFocus();				
				}
			}
			customPopupLocation = PopupLocation.IN_PACE_TABS;
		} else		
			for (Component ancestor = component;
				(insideTab && parentTabGuiSelection==null || selectedObject==null)
				&& ancestor!=null;ancestor=ancestor.getParent()) {
				// Walks up the ancestors: the first DefaultTab with a user object provides the
				// selection; if that tab is inline, the walk goes on until an enclosing DefaultTab,
				// which supplies the parent object unless the selection already gave one.
				if (ancestor instanceof DefaultTab<?>) {//a tab that is not among the frame's tabs is inline: its parent object is the object of the enclosing tab
					DefaultTab<?> defaultTab = (DefaultTab<?>)ancestor;
				if (selectedObject == null && defaultTab.getUserObject() != null) {
					// Membership in the application frame's tab list decides whether the tab is
					// inline.
					insideTab = !AbstractApplicationFrame.instance().getTabs().getTabs().contains(defaultTab);
					userGuiSelection = defaultTab.getUserObject();
					selectionIsInline = insideTab;
					selectedObject = userGuiSelection.getObject();
					if (selectedObjectParent == null && userGuiSelection instanceof GuiListSelection)
						selectedObjectParent =
							((GuiListSelection<?>)userGuiSelection).getParentObject();
					tab = true;
					customPopupLocation = PopupLocation.IN_PACE_TABS;
					componentWithFocus = component;
					// In list-like tabs, the row under the pointer, or the selected row, becomes
					// the basic object, while selectedObject stays the tab's own object, for
					// example the list.
					if (defaultTab instanceof AbstractListTab<?>) {
						if( userCoords) {
							selectedBasicPaceObject = ((AbstractListTab<?>)defaultTab).getObjectAt(x, y);
							if( select)
								((ListTab)defaultTab).setSelectedObject(selectedBasicPaceObject);
						} else {
							selectedBasicPaceObject = ((AbstractListTab<?>)defaultTab).getSelectedObject();
						}
					} else if (defaultTab instanceof AbstractTreeListTab) {
						if( userCoords) {
							selectedBasicPaceObject = ((AbstractTreeListTab)defaultTab).getObjectAt(x, y);
							// Tree list tabs also report the parent of the object under the
							// pointer, which replaces any parent taken from the GuiListSelection.
							selectedObjectParent = ((AbstractTreeListTab)defaultTab).getParentObjectOfObjectAt(x, y);
							if( select)
								((AbstractTreeListTab)defaultTab).setSelectedObject(selectedBasicPaceObject);
						} else
							selectedBasicPaceObject = ((AbstractTreeListTab)defaultTab).getSelectedObject();
					} else if (defaultTab instanceof AbstractObservableSituationListTab<?, ?> ) {
						AbstractObservableSituationListTab<S,?> situationListTab = (AbstractObservableSituationListTab<S, ?>)defaultTab;
						if( userCoords) {
							S object = situationListTab.getObjectAt(x, y);
							selectedBasicPaceObject = object;
							if( select)
								situationListTab.setSelectedObject(object);
						} else
							selectedBasicPaceObject = situationListTab.getSelectedObject();						
					}
					
				} else
					if( insideTab) {
						parentTabGuiSelection = defaultTab.getUserObject();
						if (selectedObjectParent == null)
							selectedObjectParent = parentTabGuiSelection.getObject();
						break;
					}
			}
			}
		// When no row-level object was found, the basic object falls back to the selected object.
		if (selectedBasicPaceObject==null)
			selectedBasicPaceObject = selectedObject;
		if (selectedObjectParent==null && userGuiSelection instanceof GuiListSelection)
			selectedObjectParent = ((GuiListSelection<?>)userGuiSelection).getParentObject();
		// No item is produced when nothing was found and no popup location applies, for example
		// for a component with no DefaultTab ancestor.
		if (selectedObject != null || tab || node || customPopupLocation!=null) {
			BasicPaceItemFilter filter=null;
			if (selectedObject instanceof ObservableList<?>) {
				// For an inline tab, the application selection goes to the enclosing tab, and if
				// no row was picked, the basic object becomes the parent.
				if(insideTab) {
					if( select)
						AbstractApplication.instance().setSelectedObject(parentTabGuiSelection);
					if( selectedBasicPaceObject == selectedObject && selectedObjectParent!=null)
						selectedBasicPaceObject = selectedObjectParent;
				} else
					if( select)
						AbstractApplication.instance().setSelectedObject(userGuiSelection);
				Class<?> listClass = null;
				if( userGuiSelection instanceof GuiListSelection) 
					listClass = ((GuiListSelection<?>)userGuiSelection).getListClass();
				// selectedBasicPaceObject is non-null here because it fell back to selectedObject
				// or to a non-null parent.
				filter = new BasicPaceItemFilter(true, listClass, customPopupLocation, tab, node, selectedObjectParent==null?null:selectedObjectParent.getClass(), selectedBasicPaceObject.getClass());
			} else if (selectedObject instanceof ObservableSituationListProperty<?, ?>) {
				Class<?> listClass = null;
				if (userGuiSelection instanceof GuiSituationListSelection<?,?>) {
					listClass = ((GuiSituationListSelection<?,?>)userGuiSelection).getListClass();
				}
				if(insideTab) {
					if( select)
						AbstractApplication.instance().setSelectedObject(parentTabGuiSelection);
					if( selectedBasicPaceObject == selectedObject && selectedObjectParent!=null)
						selectedBasicPaceObject = selectedObjectParent;
				} else
					if( select)
						AbstractApplication.instance().setSelectedObject(userGuiSelection);
				filter = new BasicPaceItemFilter(true, listClass, customPopupLocation, tab, node, selectedObjectParent==null?null:selectedObjectParent.getClass(), selectedBasicPaceObject.getClass());
			} else if (selectedObject!=null) {
				// Selections from inline tabs leave the application selection unchanged.
				if( select)
					if(!selectionIsInline)
						AbstractApplication.instance().setSelectedObject(userGuiSelection);
				filter = new BasicPaceItemFilter(false, selectedObject.getClass(), customPopupLocation, tab, node, selectedObjectParent==null?null:selectedObjectParent.getClass(), selectedBasicPaceObject.getClass());				
			} else {
				// With no object, the filter carries only the popup location and the tab and node
				// flags.
				filter = new BasicPaceItemFilter(false, null, customPopupLocation, tab, node, null, null);				
			}
			paceItem = new PaceItem(filter, selectedObject, selectedObjectParent, selectedBasicPaceObject, userGuiSelection);
		}
		// Focus goes to the tree, the selected tab's content, or the clicked component inside a
		// tab, whichever path set it.
		if(select && componentWithFocus != null)
			componentWithFocus.requestFocus();
		return paceItem;
	}

}
