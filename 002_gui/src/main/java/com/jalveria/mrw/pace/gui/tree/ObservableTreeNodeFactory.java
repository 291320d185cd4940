/*
 * Builds tree nodes of a chosen class by reflection. The constructor looks up the class's public
 * (PaceTreeModel, GuiSelection) constructor once. Each createTreeNode call then wraps the object,
 * variable map and root file in a GuiSelection and invokes that constructor with the shared tree
 * model. Reflection failures surface as IllegalArgumentException.
 */
package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.model.AbstractFile;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import javax.swing.tree.DefaultTreeModel;

public class ObservableTreeNodeFactory<T extends PaceDefaultTreeNode<?>> implements TreeNodeFactory<T> {

	private PaceTreeModel treeModel;
	private Constructor<T> constructor;

	public ObservableTreeNodeFactory(final PaceTreeModel treeModel, final Class<T> observableTreeNodeClass) {
		this.treeModel = treeModel;
		try {
			// getConstructor matches only public constructors whose parameter types are exactly
			// these two, so a node class with a non-public or differently typed constructor is
			// rejected here rather than at node creation.
			constructor = observableTreeNodeClass.getConstructor(PaceTreeModel.class, GuiSelection.class);
		} catch (final SecurityException e) {
			throw new IllegalArgumentException("class " + observableTreeNodeClass
					+ " does not implement constructor with arguments " + DefaultTreeModel.class + " and "
					+ GuiSelection.class, e);
		} catch (final NoSuchMethodException e) {
			throw new IllegalArgumentException("class " + observableTreeNodeClass
					+ " does not implement constructor with arguments " + DefaultTreeModel.class + " and "
					+ GuiSelection.class, e);
		}
	}

	@Override
	public T createTreeNode(final Object object, final VariableMapFactory.VariableMap variableMap,
			final AbstractFile rootFile) {
		try {
			// Exceptions thrown inside the node's own constructor arrive wrapped in
			// InvocationTargetException and are rewrapped below with the object's class name; a
			// null object is reported as "null".
			return constructor.newInstance(treeModel, new GuiSelection<Object>(object, variableMap, rootFile));
		} catch (final SecurityException e) {
			throw new IllegalArgumentException(
					"ObservableTreeNodeFactory cannot create TreeNodes for object of type "
							+ (object == null ? "null" : object.getClass().getName()) + ", expected "
							+ constructor, e);
		} catch (final IllegalArgumentException e) {
			// newInstance throws IllegalArgumentException on an argument mismatch; it is rethrown
			// as is so it is not wrapped a second time.
			throw e;
		} catch (final InstantiationException e) {
			throw new IllegalArgumentException(
					"ObservableTreeNodeFactory cannot create TreeNodes for object of type "
							+ (object == null ? "null" : object.getClass().getName()) + ", expected "
							+ constructor, e);
		} catch (final IllegalAccessException e) {
			throw new IllegalArgumentException(
					"ObservableTreeNodeFactory cannot create TreeNodes for object of type "
							+ (object == null ? "null" : object.getClass().getName()) + ", expected "
							+ constructor, e);
		} catch (final InvocationTargetException e) {
			throw new IllegalArgumentException(
					"ObservableTreeNodeFactory cannot create TreeNodes for object of type "
							+ (object == null ? "null" : object.getClass().getName()) + ", expected "
							+ constructor, e);
		}
	}

	protected PaceTreeModel getTreeModel() {
		return treeModel;
	}

	protected Constructor<T> getConstructor() {
		return constructor;
	}

}
