/*
 * Packs one or more copied model objects for the AWT clipboard and drag and drop, each stored as
 * gzip-compressed XML plus an optional map of looked-up properties. A subclass passes one custom
 * flavor and a list of TransferObjectInfo entries. Requests for that flavor return a single entry
 * when it is an ObjectDataFlavor and the whole list otherwise; requests for the string flavor
 * return the unzipped XML. The nested flavor classes carry their properties as a key=value;
 * string, the same format propertiesToString builds, and getParameter reads values back from it so
 * filters can test a paste without rebuilding any object.
 */
package com.jalveria.mrw.pace.gui.transfer;

import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.io.IsCutUniqueReference;
import com.jalveria.mrw.pace.model.AbstractPaceObject;
import com.jalveria.mrw.pace.model.FileType;
import com.jalveria.mrw.pace.model.UndefinedFileType;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.commons.beanutils.NestedNullException;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.io.IOUtils;

public abstract class AbstractTransferable<T extends AbstractTransferable.TransferObjectInfo> implements Transferable {
	public static final String APPLICATION_VERSION = "version";
	
	/**
	 * The one custom flavor offered beside the string flavor; its class decides single versus list
	 * results in both getTransferData and createXml.
	 */
	private final DataFlavor flavor;
	/**
	 * Kept as given; single-object flavors read only index 0, so in that case the list must hold
	 * at least one entry.
	 */
	private final List<T> transferObjects;

	public AbstractTransferable(DataFlavor flavor, List<T> transferObjects) {
		this.flavor = flavor;
		this.transferObjects = transferObjects;
	}

	@Override
	public final Object getTransferData(DataFlavor requestedFlavor) throws UnsupportedFlavorException, IOException {
		// The string flavor gets the XML representation, the own flavor gets the transfer objects.
		if (requestedFlavor.equals(DataFlavor.stringFlavor)) {
			return createXml();
		} else if (requestedFlavor.equals(flavor)) {
			if (flavor instanceof ObjectDataFlavor) {
				// A single element was copied -> no list wanted
				return transferObjects.get(0);
			}
			return transferObjects;
		} else {
			throw new UnsupportedFlavorException(requestedFlavor);
		}
	}
	
	/**
	 * A single-object flavor yields that object's XML alone; otherwise each object's XML goes on
	 * its own line between <List.name> and </List.name> tags, where name is the fully qualified
	 * representation class of the flavor.
	 */
	private String createXml() {
		if (flavor instanceof ObjectDataFlavor) {
			return transferObjects.get(0).getUnzippedXml();
		}
		
		StringBuffer xml = new StringBuffer();

		xml.append("<List." + flavor.getRepresentationClass().getName() + ">\n");

		for (TransferObjectInfo info : transferObjects) {
			xml.append(info.getUnzippedXml());
			xml.append("\n");
		}

		xml.append("</List." + flavor.getRepresentationClass().getName() + ">\n");

		return xml.toString();
	}

	@Override
	public final DataFlavor[] getTransferDataFlavors() {
		// Listed in order of preference, the custom flavor ahead of the plain text fallback.
		DataFlavor[] flavors = new DataFlavor[2];
		flavors[0] = flavor;
		flavors[1] = DataFlavor.stringFlavor;
		return flavors;
	}

	@Override
	public final boolean isDataFlavorSupported(DataFlavor requestedFlavor) {
		if (requestedFlavor.equals(DataFlavor.stringFlavor) || requestedFlavor.equals(flavor)) {
			return true;
		}
		return false;
	}

	/**
	 * Joins entries as key=value with a trailing semicolon, so a map holding version=2 gives
	 * "version=2;". A null value is written as "null", and entry order follows the map's iteration
	 * order. A null or empty map gives null.
	 */
	protected static final String propertiesToString(Map<String, Object> properties) {
		if (properties == null || properties.size() == 0) {
			return null;
		}

		StringBuffer propertiesString = new StringBuffer();

		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			propertiesString.append(entry.getKey());
			propertiesString.append("=");
			propertiesString.append(entry.getValue());
			propertiesString.append(";");
		}

		return propertiesString.toString();
	}

	/**
	 * Stores the nested property path, such as a.b, under the same name. Reflection failures
	 * become RuntimeException, while a null step on the path leaves the key absent, so getProperty
	 * later returns null for it.
	 */
	protected static void addProperty(Map<String, Object> properties, AbstractPaceObject object, String propertyName) {
		try {
			properties.put(propertyName, PropertyUtils.getNestedProperty(object, propertyName));
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		} catch (NestedNullException e) {
			// Ignore
		}

	}

	/**
	 * One copied object: it is serialized once in the constructor, and only the bytes and the
	 * property map are kept, not the object.
	 */
	public abstract static class TransferObjectInfo {
		final DefaultPaceObjectIO<?> objectIO;
		private final byte[] xml;
		private final Map<String, Object> properties;

		public TransferObjectInfo(DefaultPaceObjectIO<?> objectIO, AbstractPaceObject object,
				Map<String, Object> properties) {
			this.objectIO = objectIO;
			this.xml = objectIO.toZippedXmlForCopy(object);
			this.properties = properties;
		}

		/**
		 * Defaults to the undefined file type; subclasses can override it to change how getObject
		 * reads the XML back. The cast is unchecked, so the caller's expected type is not verified
		 * here.
		 */
		public <S extends FileType> S getFileType() {
			return (S)UndefinedFileType.instance();
		}

		/**
		 * Rebuilds an object from the stored bytes on each call, passing the file type from
		 * getFileType and the cut references to the reader.
		 */
		public AbstractPaceObject getObject(Collection<IsCutUniqueReference> isCutUniqueReferences) {
			return (AbstractPaceObject) objectIO.fromZippedXml(getFileType(), getXml(), false, isCutUniqueReferences);
		}

		public final byte[] getXml() {
			return xml;
		}

		/**
		 * Null when no map was given or when the key was never added.
		 */
		public final Object getProperty(String propertyName) {
			if (properties == null) {
				return null;
			}
			return properties.get(propertyName);
		}

		/**
		 * Decompresses the gzip bytes and decodes them as UTF-8. IO errors become
		 * RuntimeException, and closeQuietly also copes with a stream that is still null because
		 * the gzip header could not be read.
		 */
		public final String getUnzippedXml() {
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(getXml());
			GZIPInputStream zipInputStream = null;

			try {
				zipInputStream = new GZIPInputStream(byteArrayInputStream);
				return IOUtils.toString(zipInputStream, "UTF-8");
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				IOUtils.closeQuietly(zipInputStream);
			}
		}
	}

	/**
	 * Flavor for a single object: the properties string becomes the human-presentable name, and
	 * the assertion (checked only with -ea) requires it to contain version.
	 */
	public abstract static class ObjectDataFlavor extends DataFlavor {
		public ObjectDataFlavor(String mimeType, Class<?> type, String properties) throws ClassNotFoundException {
			super(mimeType + ";class=" + type.getName(), properties);
			assert (properties.contains(APPLICATION_VERSION)) : "version not found";
		}
		
		@Override
		public final String getParameter(String paramName) {
			String parameterList = getHumanPresentableName();
			if (parameterList == null) {
				return super.getParameter(paramName);
			}
			
			String[] parameters = parameterList.split("[;=]");
			for (int i = 0; i+1 < parameters.length; i += 2) {
				if (parameters[i].equals(paramName)) {
					return parameters[i + 1];
				}
			}

			return super.getParameter(paramName);
		}
	}

	/**
	 * Parses its parameters exactly like ObjectDataFlavor, but getTransferData and createXml treat
	 * this flavor as a list of objects.
	 */
	public abstract static class ObjectListDataFlavor extends DataFlavor {
		public ObjectListDataFlavor(String mimeType, Class<?> type, String properties) throws ClassNotFoundException {
			super(mimeType + ";class=" + type.getName(), properties);
			assert (properties.contains(APPLICATION_VERSION)) : "version not found";
		}
		
		@Override
		public final String getParameter(String paramName) {
			String parameterList = getHumanPresentableName();
			if (parameterList == null) {
				return super.getParameter(paramName);
			}
			
			String[] parameters = parameterList.split("[;=]");
			for (int i = 0; i+1 < parameters.length; i += 2) {
				if (parameters[i].equals(paramName)) {
					return parameters[i + 1];
				}
			}

			return super.getParameter(paramName);
		}
	}
}
