/*
 * Checks that XStreamNode's removal methods keep the list of field names and the list of field
 * entries in step, both when a name repeats and when one node sits under several names.
 */
package com.jalveria.mrw.pace.io;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** slips: the removal methods left the name list and the node list out of step */
public class XStreamNodeTest {

	@Test
	public void removalsKeepNamesAndNodesInStep() {
		XStreamNode node = new XStreamNode();
		XStreamNode shared = new XStreamNode();
		node.addField("a", new XStreamNode());
		node.addField("b", shared);
		// This second "a" entry means removeField has to drop both "a" entries.
		node.addField("a", new XStreamNode());
		node.addField("c", shared);
		node.addField("d", shared);

		node.removeField("a");
		assertEquals(Arrays.asList("b", "c", "d"), node.getFieldNames());

		// removeFirst drops only the earliest entry that holds shared, which is "b".
		node.removeFirst(shared);
		assertEquals(Arrays.asList("c", "d"), node.getFieldNames());
		assertEquals("c", node.getFields().get(0).getKey());

		// removeAll drops every remaining entry that holds shared, here "c" and "d".
		node.removeAll(shared);
		assertEquals(0, node.getFieldNames().size());
		assertEquals(0, node.getFields().size());
	}
}
