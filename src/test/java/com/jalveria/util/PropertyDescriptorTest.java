package com.jalveria.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

/**
 * The path rules the focus search, the value applicators and the error tree rest on.
 */
public class PropertyDescriptorTest {

	public static class Node {
		private Node child;
		private Node parent;
		private String name = "n";

		public Node getChild() { return child; }
		public Node getParent() { return parent; }
		public String getName() { return name; }
	}

	public static class SpecialNode extends Node {
	}

	private Node root;
	private Node a;
	private Node b;

	@Before
	public void setUp() {
		root = new Node();
		a = new Node();
		b = new SpecialNode();
		root.child = a;
		a.child = b;
		a.parent = root;
	}

	private PropertyDescriptor pd(Object object, String path) {
		return new PropertyDescriptor(object, path);
	}

	@Test
	public void simplifySplitsOffTheNonNullPrefix() {
		PropertyDescriptor[] full = pd(root, "child.child.name").simplify();
		assertEquals(pd(root, "child.child"), full[0]);
		assertEquals(2, full[0].getLevels());
		assertEquals(pd(b, "name"), full[1]);
		// b.child is null: it stays in the rest
		PropertyDescriptor[] stopped = pd(root, "child.child.child.name").simplify();
		assertEquals(2, stopped[0].getLevels());
		assertEquals(pd(b, "child.name"), stopped[1]);
		PropertyDescriptor single = pd(root, "name");
		assertEquals(0, single.simplify()[0].getLevels());
		assertSame(single, single.simplify()[1]);

		assertEquals(pd(a, "child.name"), pd(root, "child.child.name").simplify(1)[1]);
		assertNull(pd(root, "child.name").simplify(2));
		assertNull(pd(root, "child.child.child.name").simplify(3));

		Class<?>[] exclude = { SpecialNode.class };
		assertEquals(pd(a, "child.name"), pd(root, "child.child.name").simplify(-1, Node.class, exclude)[1]);
		assertEquals(pd(b, "name"), pd(root, "child.child.name").simplify(-1, Node.class, new Class<?>[0])[1]);
	}

	@Test
	public void joinPutsTheRootPathInFrontOfAnObjectOnIt() {
		PropertyDescriptor rootDescriptor = pd(root, "child.child.name");
		assertEquals(pd(root, "child.child.other"), rootDescriptor.join(pd(b, "other")));
		assertEquals(pd(root, "child.other"), rootDescriptor.join(pd(a, "other")));
		assertEquals(pd(root, "other"), pd(root, "").join(pd(root, "other")));
		assertNull(rootDescriptor.join(pd(new Node(), "other")));
	}

	@Test
	public void removeCyclesDropsTheWayBack() {
		assertEquals(pd(root, "child.name"), pd(root, "child.parent.child.name").removeCycles());
		assertEquals(pd(root, "name"), pd(root, "child.parent.name").removeCycles());
	}

	@Test
	public void firstNullIsStrictlyShorter() {
		assertEquals(pd(root, "child.child.child"), pd(root, "child.child.child.name").getDescriptorForFirstNull());
		assertNull(pd(root, "child.child.child").getDescriptorForFirstNull());
		assertNull(pd(root, "child.child.name").getDescriptorForFirstNull());
	}

	@Test
	public void equalityIsRootIdentityAndPath() {
		String root1 = new String("r");
		assertEquals(pd(root1, "length"), pd(root1, "length"));
		assertEquals(pd(root1, "length").hashCode(), pd(root1, "length").hashCode());
		assertNotEquals(pd(root1, "length"), pd("r", "length"));
	}
}
