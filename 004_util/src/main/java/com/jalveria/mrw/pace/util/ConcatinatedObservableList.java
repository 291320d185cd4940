package com.jalveria.mrw.pace.util;

import com.jgoodies.binding.list.ArrayListModel;

import java.util.Arrays;
import java.util.List;

/**
 * Read-only live view of the given lists one after the other: the elements of the first list, then
 * those of the second, and so on. Changes of parts that are ObservableLists are passed on with the
 * index moved by the sizes of the parts before it.
 */
public class ConcatinatedObservableList<E> extends NestedListObservableList<E, List<? extends E>> {

	public ConcatinatedObservableList(List<? extends E>[] lists) {
		super(new ArrayListModel<List<? extends E>>(Arrays.asList(lists)));
	}
}
