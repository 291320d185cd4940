package com.jalveria.mrw.pace.io;

import com.jalveria.util.Tuple;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Xstream converter which converts xml to an XStreamNode structure and back. 
 */
public class XStreamNodeConverter implements Converter {

	private Mapper mapper;

	public XStreamNodeConverter(Mapper mapper) {
		this.mapper = mapper;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.thoughtworks.xstream.converters.Converter#marshal(java.lang.Object,
	 *      com.thoughtworks.xstream.io.HierarchicalStreamWriter,
	 *      com.thoughtworks.xstream.converters.MarshallingContext)
	 */
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		XStreamNode node = (XStreamNode) source;

		/*
		 * Set attributes of node
		 */
		for (Map.Entry<String, String> attribute : node.getAttributes().entrySet()) {
			// The parent writes the class attribute on the child's start element below, so it is
			// skipped here. A root node's class attribute is therefore never written.
			if (!"class".equals(attribute.getKey())) {
				writer.addAttribute(attribute.getKey(), attribute.getValue());				
			}
		}

		// Set value of a node
		if (node.isValueNode()) {
			// The value is written before any child element.
			writer.setValue(node.getNodeValue());
		}

		// add child nodes
		for (Tuple<String, XStreamNode> field : node.getFields()) {
			writer.startNode(field.getKey());
			
			/*
			 * Class attribute is taken from the child node
			 */
			String className = field.getValue().getAttributes().get("class");
			/*
			 * Class attribute is only written when it differs from the field name
			 */
			if (className != null && !className.equals(field.getKey())) {
				writer.addAttribute("class", className);
			}
			context.convertAnother(field.getValue());

			writer.endNode();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.thoughtworks.xstream.converters.Converter#unmarshal(com.thoughtworks.xstream.io.HierarchicalStreamReader,
	 *      com.thoughtworks.xstream.converters.UnmarshallingContext)
	 */
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		XStreamNode node = new XStreamNode();
		// Add attributes to node
		Iterator<String> attributeNames = reader.getAttributeNames();
		while (attributeNames.hasNext()) {
			// Names are compared against the mapper's aliases for id and reference, so aliased
			// forms are dropped too.
			String attributeName = attributeNames.next();
			/*
			 * ID and reference attributes are skipped.
			 */
			if (!attributeName.equals(mapper.aliasForAttribute("id"))
					&& !attributeName.equals(mapper.aliasForAttribute("reference")))
				node.addAttribute(attributeName, reader.getAttribute(attributeName));
		}

		/*
		 * Add string value to node, if there is one that is not only whitespace.
		 */
		if (reader.getValue() != null && !StringUtils.deleteWhitespace(reader.getValue()).equals("")) {
			// Whitespace-only text, such as indentation between child elements, is not stored as a
			// value.
			node.setNodeValue(reader.getValue());
		}

		// Add children to node
		while (reader.hasMoreChildren()) {
			reader.moveDown();
			/*
			 * Read the class and reference info before converting the child
			 */
			String className = reader.getAttribute("class");
			String reference = reader.getAttribute("reference");
			// Every child is read as an XStreamNode, whatever its class attribute says.
			XStreamNode childNode = (XStreamNode) context.convertAnother(node, XStreamNode.class);
			// Only a child with both class and reference gets the class added to the node that
			// convertAnother returned.
			if (!StringUtils.isEmpty(className) && !StringUtils.isEmpty(reference)) {
				childNode.addAttribute("class", className);
			}
			// Fields are added in document order, each after its child has been fully converted.
			node.addField(reader.getNodeName(), childNode);
			reader.moveUp();
		}

		return node;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.thoughtworks.xstream.converters.ConverterMatcher#canConvert(java.lang.Class)
	 */
	public boolean canConvert(Class type) {
		// This accepts every type. marshal casts its source, so anything other than an XStreamNode
		// throws ClassCastException there.
		return true;
	}

}
