/*
 * Renames a stored node's "title" field to "name" and returns the same node.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.io.XStreamNode;
import com.jalveria.mrw.pace.io.XStreamNodeTransformer;

/**
 * From version 1.0 to 1.1: the plan's "title" became its "name".
 */
public class PlanVersionTransformer implements XStreamNodeTransformer {

	@Override
	public XStreamNode transform(XStreamNode node) {
		XStreamNode title = node.getField("title");
		if (title != null) {
			// Removing and inserting at the same index keeps the renamed field in its original
			// place among the fields.
			int index = node.getFieldNames().indexOf("title");
			node.removeField(index);
			node.insertField(index, "name", title);
		}
		return node;
	}
}
