/*
 * Supplies the custom parts the IO tests rely on: a header builder, a transformer from the 1.9
 * layout and a converter that always fails. The header builder puts PACETEST and the version,
 * wrapped in an applicationVersion element, in front of the compressed data. It can take the
 * version from the object, from XML text or from zipped XML.
 */
package com.jalveria.mrw.pace.io.testmodel;

import com.jalveria.mrw.pace.io.AbstractCompressedFileHeaderBuilder;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.io.XStreamNode;
import com.jalveria.mrw.pace.io.XStreamNodeTransformer;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.mapper.Mapper;

import java.io.IOException;

/** Header builder, version transformer and a failing converter for the IO tests. */
public final class TestIOParts {
	/**
	 * Every header starts with this prefix, and the save test compares the header against it.
	 */
	public static final String ZIP_PREFIX = "PACETEST";

	private TestIOParts() {
	}

	public static class HeaderBuilder extends AbstractCompressedFileHeaderBuilder<TestFile> {
		@Override
		public String getZipPrefix() {
			return ZIP_PREFIX;
		}

		@Override
		public String build(TestFile file) {
			return header(file.getApplicationVersion());
		}

		@Override
		public String buildFromXml(String xmlData) throws IOException {
			// The version is looked up in the stored XML, so the header matches what build gives
			// for a file saved with that version.
			return header(DefaultPaceObjectIO.getFieldValueInXml(APPLICATION_VERSION, xmlData));
		}

		@Override
		public String buildFromZippedXml(byte[] compressedFileData) {
			try {
				return header(DefaultPaceObjectIO.getFieldValueInZippedXml(APPLICATION_VERSION, compressedFileData));
			} catch (IOException e) {
				// The IOException is rethrown unchecked because this override declares no checked
				// exception.
				throw new IllegalStateException(e);
			}
		}

		private static String header(String applicationVersion) {
			// For example, version 1.10#1 gives
			// PACETEST<applicationVersion>1.10#1</applicationVersion>, which is 55 characters.
			return ZIP_PREFIX + "<" + APPLICATION_VERSION + ">" + applicationVersion + "</" + APPLICATION_VERSION + ">";
		}
	}

	/** Version 1.9 called the file's name "title". */
	public static class TitleToNameTransformer implements XStreamNodeTransformer {
		@Override
		public XStreamNode transform(XStreamNode node) {
			// The title value is read before the title field is removed, because removing it first
			// would lose the value that moves to name.
			node.setFieldValue("name", node.getField("title").getNodeValue());
			node.removeField("title");
			return node;
		}
	}

	/** Value whose marshalling fails. */
	public static class Bomb {
	}

	public static class BombConverter extends AbstractReflectionConverter {
		public BombConverter(Mapper mapper, ReflectionProvider reflectionProvider) {
			super(mapper, reflectionProvider);
		}

		@Override
		public boolean canConvert(Class type) {
			// Only the exact class matches, so subclasses of Bomb are not handled by this
			// converter.
			return Bomb.class.equals(type);
		}

		@Override
		public void marshal(Object original, HierarchicalStreamWriter writer, MarshallingContext context) {
			// Throwing here aborts the whole marshalling, which the failed-copy test depends on.
			throw new ConversionException("bomb");
		}
	}
}
