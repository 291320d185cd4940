/*
 * Checks nested properties that follow a path such as child.child.value across @Observable Node
 * beans. One test checks that such a property fires when any link on the path changes. Another
 * checks that a shared property from NestedPropertyFactory fires inside the handler's before and
 * after runnables and is dropped once unused. A third checks that NestedPropertyObservableList
 * keeps neither surplus listeners nor old values.
 */
package com.jalveria.mrw.pace.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalveria.aspects.observable.BeforeAndAfterFireHandler;
import com.jalveria.aspects.observable.JavaBean;
import com.jalveria.aspects.observable.Observable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Nested properties follow a bean path through the @Observable aspect.
 */
public class NestedPropertyTest {

	@Observable
	public static class Node {
		private Node child;
		private String value;

		public Node(Node child, String value) {
			this.child = child;
			this.value = value;
		}

		public Node getChild() {
			return child;
		}

		public void setChild(Node child) {
			this.child = child;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/** Records the new values of the events it gets. */
	private static class Recorder implements PropertyChangeListener {
		final List<Object> values = new ArrayList<Object>();

		public void propertyChange(PropertyChangeEvent evt) {
			// Only new values are kept, so the list reads as the sequence of values the property
			// took.
			values.add(evt.getNewValue());
		}
	}

	@Test
	public void followsPathAndFiresValueWhenAnyLinkChanges() {
		Node leaf = new Node(null, "a");
		Node mid = new Node(leaf, null);
		Node root = new Node(mid, null);
		DefaultNestedProperty property = new DefaultNestedProperty(root, "child.child.value");
		Recorder recorder = new Recorder();
		((JavaBean) property).addPropertyChangeListener("value", recorder);

		// The expected values are b from the leaf change and c when mid's child is replaced.
		// Nothing fires when the old leaf, now off the path, changes. Then null comes when root's
		// child is cleared, and c again when mid is restored.
		leaf.setValue("b");
		mid.setChild(new Node(null, "c"));
		leaf.setValue("off the path");
		root.setChild(null);
		root.setChild(mid);

		assertEquals(Arrays.asList((Object) "b", "c", null, "c"), recorder.values);
		((JavaBean) property).removePropertyChangeListener("value", recorder);
		// Disconnecting releases the listeners the property placed on the beans along its path.
		property.cleanupAndDisconnect();
	}

	@Test
	public void sharedPropertyFiresInsideHandlerAndIsDroppedWhenUnused() {
		final int[] beforeAndAfter = new int[2];
		// The handler counts each before and after run, and the two counts must end up equal.
		NestedPropertyFactory factory = NestedPropertyFactory.initInstance(new BeforeAndAfterFireHandler() {
			public Runnable getBeforeFireRunnable() {
				return new Runnable() {
					public void run() {
						beforeAndAfter[0]++;
					}
				};
			}

			public Runnable getAfterFireRunnable() {
				return new Runnable() {
					public void run() {
						beforeAndAfter[1]++;
					}
				};
			}
		});
		Node leaf = new Node(null, "a");
		Node root = new Node(new Node(leaf, null), null);
		// The factory hands out a shared property and counts it while it is in use.
		NestedProperty property = factory.getNestedProperty(root, "child.child.value");
		Recorder recorder = new Recorder();
		property.addPropertyChangeListener(recorder);

		leaf.setValue("b");
		root.getChild().setChild(new Node(null, "c"));

		assertEquals(Arrays.asList((Object) "b", "c"), recorder.values);
		assertEquals(beforeAndAfter[0], beforeAndAfter[1]);
		property.removePropertyChangeListener(recorder);
		// Removing the last listener lets the factory drop the property, so its count falls to 0.
		assertEquals(0, factory.getNestedPropertyCount());
	}

	/** A value change must neither listen to the property itself nor keep old values. */
	@Test
	public void nestedPropertyListNeitherPilesUpListenersNorKeepsOldValues() {
		Node root = new Node(null, null);
		DefaultNestedProperty property = new DefaultNestedProperty(root, "child");
		// The list shows the property's current value, which is root's child.
		NestedPropertyObservableList<Node> list = new NestedPropertyObservableList<Node>(Arrays.asList(property));
		Node first = new Node(null, null);
		WeakReference<Node> firstRef = new WeakReference<Node>(first);

		root.setChild(first);
		root.setChild(null);
		// Once the local is cleared, only the weak reference is left, so first can be collected
		// unless the list or the property still holds it.
		first = null;
		Node second = new Node(null, null);
		root.setChild(second);

		assertEquals(Arrays.asList((Object) second), new ArrayList<Object>(list));
		// After three value changes the property still has exactly one listener.
		assertEquals(1, ((JavaBean) property).getPropertyChangeListeners().length);
		// The list listens only to its current element, and only once.
		assertEquals(1, ((JavaBean) second).getPropertyChangeListeners().length);
		// System.gc is only a request, so it is called up to 20 times and the loop stops as soon
		// as first is gone.
		for (int i = 0; i < 20 && firstRef.get() != null; i++) {
			System.gc();
		}
		assertNull(firstRef.get());
		list.cleanupAndDisconnect();
		property.cleanupAndDisconnect();
	}
}
