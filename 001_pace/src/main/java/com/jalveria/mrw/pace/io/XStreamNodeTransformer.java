package com.jalveria.mrw.pace.io;

/**
 * Interface for a class that has to transform an XStreamNode to a next version of a node.
 */
public interface XStreamNodeTransformer {
	
	/**
	 * Transform a node (typically the general document node) into a next version node.
	 * @param node the general document node to be transformed.
	 * @return the transformed node.
	 */
	public XStreamNode transform(XStreamNode node);

}
