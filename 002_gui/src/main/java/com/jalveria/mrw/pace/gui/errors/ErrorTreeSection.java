/*
 * Describes a run of sibling tree nodes by its first and last node under one parent, and iterates
 * it by reading the parent's children between their two indices. A section grows by appending
 * another section or by moving its end to a later node, and EMPTY is a shared section that refuses
 * both. Example: first at child index 2 and last at index 4 gives size 3 and yields children 2, 3
 * and 4.
 */
package com.jalveria.mrw.pace.gui.errors;

import java.util.Collections;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class ErrorTreeSection implements Iterable<DefaultMutableTreeNode> {

	/**
	 * Indices are fixed when the iterator is created, so the parent's children must not change
	 * during iteration.
	 */
	private static final class ErrorTreeSectionIterator implements
			Iterator<DefaultMutableTreeNode> {

		private final TreeNode parent;

		private final int lastIdx;

		private int currentIdx;

		private ErrorTreeSectionIterator(int first, int last, TreeNode parent) {
			this.parent = parent;
			this.lastIdx = last;
			this.currentIdx = first;
		}

		@Override
		public boolean hasNext() {
			if (currentIdx <= lastIdx) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		public DefaultMutableTreeNode next() {

			if (!hasNext()) {
				// Past the last index this throws IllegalStateException.
				throw new IllegalStateException("No such node");
			}

			DefaultMutableTreeNode next = (DefaultMutableTreeNode) parent
					.getChildAt(currentIdx);
			currentIdx++;
			return next;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("Remove not supported");
		}

	}

	/**
	 * Used only for EMPTY, so no caller can grow the shared instance.
	 */
	private static final class ImmutableErrorTreeSection extends
			ErrorTreeSection {

		private ImmutableErrorTreeSection(DefaultMutableTreeNode first,
				DefaultMutableTreeNode last) {
			super(first, last);
		}

		@Override
		public void addErrorTreeSection(ErrorTreeSection section) {
			throw new UnsupportedOperationException(
					"addErrorTreeSection not supported on EMPTY");
		}

		@Override
		public void moveLastTo(DefaultMutableTreeNode newLast) {
			throw new UnsupportedOperationException(
					"moveLastTo not supported on EMPTY");
		}

	}

	public static final ErrorTreeSection EMPTY = new ImmutableErrorTreeSection(
			null, null);

	private DefaultMutableTreeNode first;

	private DefaultMutableTreeNode last;

	public ErrorTreeSection(DefaultMutableTreeNode first,
			DefaultMutableTreeNode last) {
		// A first without a last is rejected; a null first is accepted and makes the section empty
		// whatever last is.
		if (first != null && last == null) {
			throw new IllegalArgumentException(
					"first and last should either be both empty or both filled");
		} else if (first != null) {
			if (first.getParent() != last.getParent()) {
				throw new IllegalArgumentException(
						"first and last should have the same parent");
			}
		}

		this.first = first;
		this.last = last;

	}

	public void addErrorTreeSection(ErrorTreeSection section) {
		// An empty section takes the other section's start; when the other section has an end,
		// that end becomes this one's after a parent check.
		if (this.first == null) {
			this.first = section.first;
		}

		if (section.last != null) {

			if (this.first.getParent() != section.last.getParent()) {
				throw new IllegalArgumentException(
						"first and last should have the same parent");
			}
			this.last = section.last;
		}

	}

	public void moveLastTo(DefaultMutableTreeNode newLast) {
		// On an empty section newLast becomes both first and last, giving a one-node section.
		if (this.first == null) {
			this.first = newLast;
		}
		if (newLast.getParent() != this.first.getParent()) {
			throw new IllegalArgumentException(
					"first and last should have the same parent");
		}
		this.last = newLast;

	}

	public boolean isEmpty() {
		if (first == null) {
			return true;
		} else {
			return false;
		}
	}

	public int size() {
		if (isEmpty()) {
			return 0;
		}
		
		// Both indices are looked up in the parent each time, so the size follows any later
		// reordering of the children.
		return last.getParent().getIndex(last) - first.getParent().getIndex(first) + 1;
	}

	@Override
	public Iterator<DefaultMutableTreeNode> iterator() {
		if (first == null) {
			return Collections.<DefaultMutableTreeNode> emptyList().iterator();
		}
		return new ErrorTreeSectionIterator(first.getParent()
				.getIndex(first), last.getParent().getIndex(last), first
				.getParent());
	}
}
