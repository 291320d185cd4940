package com.jalveria.mrw.pace.gui.tree;

import com.jalveria.mrw.pace.formula.VariableMapFactory;
import com.jalveria.mrw.pace.model.AbstractFile;

import javax.swing.tree.MutableTreeNode;

/**
 * Creates the tree node that shows one object of a list, in the variable map and root file of the list's node.
 */
public interface TreeNodeFactory<T extends MutableTreeNode> {

	T createTreeNode(Object object, VariableMapFactory.VariableMap variableMap, AbstractFile rootFile);
}
