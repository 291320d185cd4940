package com.jalveria.mrw.pace.gui.errors;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Interface for errors that need to create their own copies to be used in several trees.
 * This makes for an infernal hierarchy definition, really:
 * InferiorErrorTreeNode extends AbstractErrorTreeNode<InferiorErrorTreeNode> implements DuplicatableErrorNode<InferiorErrorTreeNode>
 * The point of this is that you can store errornodes in the tab-objects and take copies of them to use in several trees without having
 * a single node in two places.
 *
 * @param <T>
 */
public interface DuplicatableErrorNode<T extends DefaultMutableTreeNode & DuplicatableErrorNode<T>> {

	/**
	 * Must return a new node on each call. A Swing tree node has a single parent, so one node
	 * cannot appear in two trees.
	 */
	public T duplicate();
	
}
