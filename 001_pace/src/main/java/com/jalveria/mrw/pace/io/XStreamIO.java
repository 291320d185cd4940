/*
 * Converts trees of XStreamNode to and from XML through one XStream instance configured for id
 * references. The root element name given at construction is mapped to XStreamNode and handled by
 * XStreamNodeConverter.
 */
package com.jalveria.mrw.pace.io;

import com.jalveria.util.Log;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.core.util.ClassLoaderReference;
import com.thoughtworks.xstream.core.util.CompositeClassLoader;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.XppDriver;
import com.thoughtworks.xstream.mapper.ClassAliasingMapper;
import com.thoughtworks.xstream.mapper.DefaultMapper;
import com.thoughtworks.xstream.mapper.Mapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.commons.io.IOUtils;

public class XStreamIO {
	private final XStream xstream = createXStream();

	public XStreamIO(final String rootName) {
		this.xstream.alias(rootName, XStreamNode.class);
		this.xstream.registerConverter(new XStreamNodeConverter(xstream.getMapper()));
	}

	private XStream createXStream() {
		final ClassLoader cl = new ClassLoaderReference(new CompositeClassLoader());

		// Passing null for the reflection provider lets XStream choose its default. ID_REFERENCES
		// writes a repeated object as a reference to its id instead of copying it.
		final XStream xstream = new XStream(null, new XppDriver(), cl, buildMapper(cl));
		xstream.setMode(XStream.ID_REFERENCES);
		return xstream;
	}

	private static Mapper buildMapper(final ClassLoader cl) {
		Mapper mapper = new DefaultMapper(cl);
		// Wrapping in ClassAliasingMapper is what lets the alias call in the constructor take
		// effect.
		mapper = new ClassAliasingMapper(mapper);
		return mapper;
	}

	public String toXml(final XStreamNode node) {
		synchronized (xstream) {
			final StringWriter writer = new StringWriter();
			toXml(node, writer);
			return writer.toString();
		}
	}

	public void toXml(final XStreamNode node, final Writer writer) {
		synchronized (xstream) {
			// CompactWriter writes the XML without indentation or line breaks.
			xstream.marshal(node, new CompactWriter(writer));
		}
	}
	
	public synchronized XStreamNode fromXml(final String xml) {
		// The cast fails with ClassCastException if the root element is not read as an
		// XStreamNode.
		return (XStreamNode) xstream.fromXML(xml);
	}
	
	public synchronized XStreamNode fromXml(final Reader reader) {
		return (XStreamNode) xstream.fromXML(reader);
	}

	public synchronized XStreamNode fromResource(final String xmlResource) {
		BufferedReader reader = null;
		try {
			// The resource path is resolved relative to this class's package unless it starts with
			// a slash. A missing resource or any conversion error is logged and gives null instead
			// of an exception, and the reader is closed in every case.
			reader = new BufferedReader(new InputStreamReader(XStreamIO.class.getResourceAsStream(xmlResource), "UTF-8")); 
			return fromXml(reader);
		} catch (IOException e) {
			Log.error(this, e, "Error while converting xmlResource");
			return null;
		} catch (RuntimeException e) {
			Log.error(this, e, "Error while converting xmlResource");
			return null;
		} finally {
			IOUtils.closeQuietly(reader);
		}
	}
	
}
