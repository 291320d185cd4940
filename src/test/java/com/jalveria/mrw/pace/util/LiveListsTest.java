/*
 * Builds filtered, sorted, distinct, selecting and concatenated views over ObservableArrayList
 * sources, then edits the sources and checks each view's contents afterwards. Every view is
 * created before the edits, so its contents reflect the changes as they arrive rather than a
 * snapshot taken at construction.
 */
package com.jalveria.mrw.pace.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Derived live lists follow their sources.
 */
public class LiveListsTest {

	/**
	 * Copies the view into an ArrayList so it compares element by element with Arrays.asList.
	 */
	private static List<Object> contents(List<?> list) {
		return new ArrayList<Object>(list);
	}

	@Test
	public void filteredSortedAndDistinctFollowTheirSource() {
		ObservableArrayList<String> source = new ObservableArrayList<String>();
		source.addAll(Arrays.asList("b", "a", "c", "a"));
		FilteredObservableList<String> filtered = new FilteredObservableList<String>(source, new Filter<String>() {
			public boolean isVisible(String element) {
				return !"a".equals(element);
			}
		});
		SortedObservableList<String> sorted = new SortedObservableList<String>(source, SortedObservableList.<String>naturalComparator());
		DistinctObservableList<String> distinct = new DistinctObservableList<String>(source);

		// Trace of the source: [b,a,c,a], then [b,d,a,c,a], then [b,d,a,a], then [d,a,a], then
		// [d,a,a,e].
		source.add(1, "d");
		source.remove("c");
		source.remove(0);
		source.add("e");

		// source is now [d, a, a, e]
		assertEquals(Arrays.asList("d", "e"), contents(filtered));
		// Sorting uses natural order and keeps duplicates.
		assertEquals(Arrays.asList("a", "a", "d", "e"), contents(sorted));
		// Distinct keeps values in the order they entered the view, not in source order. It goes
		// from [b,a,c] to [b,a,c,d], then [b,a,d], then [a,d], then [a,d,e].
		assertEquals(Arrays.asList("a", "d", "e"), contents(distinct));
	}

	/** Removing a hidden null must drop its mapping too. */
	@Test
	public void distinctWithoutNullsFollowsRemovalOfNull() {
		ObservableArrayList<String> source = new ObservableArrayList<String>();
		source.addAll(Arrays.asList("a", null, "b"));
		// Passing true hides nulls, so the view starts as [a, b].
		DistinctObservableList<String> distinct = new DistinctObservableList<String>(source, true);

		// Removing the hidden null moves b from source index 2 to 1, and the following removal has
		// to find b there.
		source.remove(1);
		source.remove("b");

		assertEquals(Arrays.asList("a"), contents(distinct));
	}

	/** With no list selected, queries see an empty list. */
	@Test
	public void selectingListWithoutSelectionIteratesNothing() {
		ListSelectingObservableList<String> unselected = new ListSelectingObservableList<String>();
		assertFalse(unselected.listIterator().hasNext());
		// subList(0, 0) on an empty view must return an empty list rather than throw.
		assertTrue(unselected.subList(0, 0).isEmpty());
	}

	/** Changes of a part must land in that part's range even when parts are equal. */
	@Test
	@SuppressWarnings("unchecked")
	public void concatenatedFollowsItsPartsEvenWhenTheyAreEqual() {
		ObservableArrayList<String> first = new ObservableArrayList<String>();
		ObservableArrayList<String> second = new ObservableArrayList<String>();
		first.addAll(Arrays.asList("x", "y"));
		second.add("x");
		ConcatinatedObservableList<String> both = new ConcatinatedObservableList<String>(new List[] { first, second });

		// After this add both parts equal [x, y]. The trace then goes [w,x,y]+[x,y] and finally
		// [w,x,y]+[y].
		second.add("y");
		first.add(0, "w");
		second.remove(0);

		assertEquals(Arrays.asList("w", "x", "y", "y"), contents(both));
	}
}
