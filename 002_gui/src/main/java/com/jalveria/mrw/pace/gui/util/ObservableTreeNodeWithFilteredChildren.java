/*
 * A tree node whose children come from an observable list seen through a filter. The constructor
 * wraps the list in a FilteredObservableList before handing it to the parent node, so only
 * elements the filter accepts become children. The filter can be read back. Cleanup disconnects
 * the filtered wrapper before the parent's own cleanup runs.
 */
package com.jalveria.mrw.pace.gui.util;

import com.jalveria.mrw.pace.gui.model.GuiSelection;
import com.jalveria.mrw.pace.gui.tree.ObservableTreeNodeWithChildren;
import com.jalveria.mrw.pace.gui.tree.PaceTreeModel;
import com.jalveria.mrw.pace.gui.tree.TreeNodeFactory;
import com.jalveria.mrw.pace.util.Filter;
import com.jalveria.mrw.pace.util.FilteredObservableList;
import com.jgoodies.binding.list.ObservableList;

public class ObservableTreeNodeWithFilteredChildren<T, CHILDT> extends ObservableTreeNodeWithChildren<T> {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	public ObservableTreeNodeWithFilteredChildren(PaceTreeModel paceTreeModel, GuiSelection<T> object, ObservableList<CHILDT> list, TreeNodeFactory<?> treeNodeFactory, Filter<CHILDT> filter) {
		super(paceTreeModel, object, new FilteredObservableList<CHILDT>(list, filter), treeNodeFactory);
	}

	@SuppressWarnings("unchecked")
	public Filter<CHILDT> getFilter() {
		// The cast relies on list still being the wrapper built in the constructor.
		return ((FilteredObservableList<CHILDT>) list).getFilter();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void cleanupAndDisconnect() {
		((FilteredObservableList<CHILDT>) list).cleanupAndDisconnect();
		// The wrapper is disconnected first, then the inherited node cleanup runs.
		super.cleanupAndDisconnect();
	}

}
