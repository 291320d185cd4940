package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.ApplicationComponent;
import com.jalveria.mrw.pace.gui.ApplicationMenu;
import com.jalveria.mrw.pace.gui.model.FileGuiData;
import com.jalveria.mrw.pace.gui.model.FileGuiDataFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.model.ObjectWrapper;
import com.jalveria.mrw.pace.gui.model.ObjectWrapperFactory;
import com.jalveria.mrw.pace.model.AbstractFile;
import com.jalveria.mrw.pace.model.enums.SituationType;
import com.jalveria.mrw.pace.model.enums.SpecType;
import com.jalveria.mrw.pace.model.factory.VariableMapUtils;
import com.jalveria.mrw.pace.util.Disposable;
import com.jalveria.util.Log;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base tree node whose user object is always a GuiSelection or null. It also holds a menu name, a
 * highlight flag and Disposables that are cleaned up with the node.
 */
public class PaceDefaultTreeNode<T> extends DefaultMutableTreeNode implements ApplicationComponent {

	private static final long serialVersionUID = 1L;

	private String name;

	private Collection<Disposable> disposables;

	private boolean highlight;

	private boolean cleaned = false;

	/**
	 * Creates a tree node that has no parent and no user object.
	 * 
	 */
	public PaceDefaultTreeNode() {
	}

	/**
	 * Creates a tree node that has no parent and no user object, with the provided
	 * name.
	 * 
	 * @param name
	 *            the identifier of the tree item.
	 */
	public PaceDefaultTreeNode(final String name) {
		super();
		this.name = name;
	}

	/**
	 * Creates a tree node with the given value. The name is the simple class name
	 * of the selected object in lower case, prefixed with
	 * <code>[applicationcode].tree.</code>
	 * 
	 * @param userObject
	 *            the object to display as this tree node
	 */
	public PaceDefaultTreeNode(final GuiSelection<T> userObject) {
		// Example: application code "app" with a selected object of class Road gives the name
		// "app.tree.road". A null selection or selected object throws NullPointerException.
		this(AbstractApplication.instance().getApplicationCode() + ".tree."
				+ userObject.getObject().getClass().getSimpleName().toLowerCase(), userObject);
	}

	/**
	 * Creates a tree node with the given value and the provided name.
	 * 
	 * @param name
	 *            the identifier of the tree item.
	 * @param guiSelection
	 *            the object to display as this tree node
	 */
	public PaceDefaultTreeNode(final String name, final GuiSelection<T> guiSelection) {
		super();
		this.name = name;
		setUserObject(guiSelection);
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void cleanupAndDisconnect() {
		// The wrapper is removed while the user object is still set, because getVariableMap reads
		// it; the user object is cleared further down.
		T obj = getSelectionObject();
		if (obj instanceof ObjectWrapper) {
			ObjectWrapperFactory.getInstance().removeObjectWrapper(getVariableMap(), (ObjectWrapper<?>) obj);
		}
		// Throw cleanupAndDisconnect event to children.
		removeChildNodes();
		cleanupDisposables();
		setUserObject(null);
		// Set last. Subclasses check isCleaned to ignore events that arrive after cleanup.
		cleaned = true;
	}

	protected void cleanupDisposables() {
		if (disposables != null) {
			for (Disposable disposable : disposables) {
				disposable.cleanupAndDisconnect();
			}
		}
	}

	/**
	 * Remove child nodes.
	 */
	protected void removeChildNodes() {
		// children stays null on a node that never had a child.
		if (children != null) {
			// Children are copied first because removeAllChildren empties the children list. Each
			// detached child is then cleaned up, which recurses through the whole subtree.
			List<Object> removedChildren = new ArrayList<Object>();
			for (Object child : children) {
				removedChildren.add(child);
			}
			removeAllChildren();

			for (Object child : removedChildren) {
				if (child instanceof PaceDefaultTreeNode<?>) {
					((PaceDefaultTreeNode<?>) child).cleanupAndDisconnect();
				}
			}
		}
	}

	@Override
	public void setup() {

	}

	public T getSelectionObject() {
		GuiSelection<T> obj = getUserObject();
		return obj == null ? null : obj.getObject();
	}

	public VariableMapFactory.VariableMap getVariableMap() {
		GuiSelection<T> obj =  getUserObject();
		return obj == null ? null : obj.getVariableMap();
	}

	@SuppressWarnings("unchecked")
	@Override
	public GuiSelection<T> getUserObject() {
		return (GuiSelection<T>)super.getUserObject();
	}

	@SuppressWarnings("unchecked")
	public <F extends AbstractFile> F getRootFile() {
		GuiSelection<T> obj = getUserObject();
		return obj == null ? null : (F)obj.getRootFile();
	}

	public String getSpecTypeString() {
		return VariableMapUtils.getSpecTypeString(getVariableMap());
	}

	public String getSituationTypeString() {
		return VariableMapUtils.getSituationTypeString(getVariableMap());
	}

	public SituationType getSituationType() {
		return VariableMapUtils.getSituationType(getVariableMap());
	}

	public SpecType getSpecType() {
		return VariableMapUtils.getSpecType(getVariableMap());
	}

	/**
	 * Sets the user object of this node, which must be a {@link GuiSelection} or
	 * null.
	 * 
	 * @param userObject
	 *            The object to assign to this node
	 * @throws IllegalArgumentException
	 *             if the object is not null and not a {@link GuiSelection}
	 */
	@Override
	public void setUserObject(Object userObject) {
		// DefaultMutableTreeNode accepts any Object, but getUserObject casts to GuiSelection
		// without a check. This guard keeps that cast valid.
		if (userObject != null && !(userObject instanceof GuiSelection)) {
			throw new IllegalArgumentException("User object in PaceDefaultTreeNode should be a PaceGuiSelection and not a " + userObject.getClass());
		}
		super.setUserObject(userObject);
	}

	/**
	 * Calls with a static GuiSelection type resolve to this overload at compile time and skip the
	 * check above.
	 */
	public void setUserObject(GuiSelection<T> userObject) {
		super.setUserObject(userObject);
	}

	/**
	 * Use the menuName to test to search in the component, that matches the menuName.
	 * 
	 * When the component is found, return it cast as ApplicationMenu
	 * 
	 * @param menu
	 *            : parent menu, in which is searched
	 * @param menuName
	 *            : the name of the menu - entry to find
	 * @return ApplicationMenu
	 */
	public static ApplicationMenu getMenuFromComponent(final JComponent menu, String menuName) {
		// get the menu from the component - check if menuName exists in an ApplicationMenu
		for (Component component : menu.getComponents()) {
			Log.debug(PaceDefaultTreeNode.class, "Checking menu component " + component.getName() + " against menu Name " + menuName);
			// Only direct child components are searched, not nested menus. The first
			// ApplicationMenu whose name matches is returned, or null if none does.
			if (component instanceof ApplicationMenu) {
				if (component.getName().equals(menuName)) {
					return (ApplicationMenu) component;
				}
			}
		}
		// no menu found - return null
		return null;
	}

	/**
	 * Add the specified {@link Disposable} instance to the list of
	 * <code>Disposable</code> objects of this {@link PaceDefaultTreeNode}.
	 * <br>
	 * In the {@link #cleanupAndDisconnect()} method, the {@link Disposable#cleanupAndDisconnect()} method will be called for every <code>Disposable</code>
	 * instance in the list.<br>
	 * <br>
	 * <b>Note: This method is NOT thread-safe.</b>
	 * 
	 * @param disposable
	 *            The <code>Disposable</code> object to add.
	 */
	protected void addDisposable(final Disposable disposable) {
		// The list is created on first use. Disposables are cleaned up in the order they were
		// added.
		if (disposables == null) {
			disposables = new ArrayList<Disposable>();
		}
		disposables.add(disposable);
	}

	/**
	 * Set the root file dirty if it is not yet dirty.
	 */
	protected void setRootFileDirty() {
		// get root file
		AbstractFile file = getRootFile();
		// A node without a root file changes no dirty state.
		if (file != null) {
			// if root file is not dirty, set dirty
			FileGuiData fileGui = FileGuiDataFactory.getInstance().get(file);
			// Dirty is only ever set here, never cleared.
			if (!fileGui.isDirty()) {
				fileGui.setDirty(true);
			}
		}
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean attention) {
		this.highlight = attention;
	}

	public boolean isCleaned() {
		return cleaned;
	}
}
