/*
 * Carries copied plan objects on the clipboard. Each object travels as an info pairing it with the
 * file IO, and single-object and list flavors are built for a class with the running file version
 * added as a MIME parameter.
 */
package com.jalveria.mrw.pace.app;

import com.jalveria.mrw.pace.gui.AbstractApplication;
import com.jalveria.mrw.pace.gui.transfer.AbstractTransferable;
import com.jalveria.mrw.pace.io.DefaultPaceObjectIO;
import com.jalveria.mrw.pace.model.AbstractPaceObject;

import java.awt.datatransfer.DataFlavor;
import java.util.List;
import java.util.Map;

/**
 * A copied plan object or list of objects on the clipboard; its flavors carry the current
 * application version, so only this version pastes them.
 */
public class PlanTransferable extends AbstractTransferable<PlanTransferable.PlanTransferObjectInfo> {

	public PlanTransferable(DataFlavor flavor, List<PlanTransferObjectInfo> transferObjects) {
		super(flavor, transferObjects);
	}

	/**
	 * Joins the APPLICATION_VERSION key, "=", the file IO's current version and a closing ";".
	 * With current version 1.1 this gives that key followed by "=1.1;".
	 */
	private static String versionParameter() {
		return APPLICATION_VERSION + "=" + AbstractApplication.instance().getFileIO().getCurrentApplicationVersion() + ";";
	}

	public static class PlanTransferObjectInfo extends AbstractTransferable.TransferObjectInfo {
		public PlanTransferObjectInfo(DefaultPaceObjectIO<?> objectIO, AbstractPaceObject object, Map<String, Object> properties) {
			super(objectIO, object, properties);
		}
	}

	public static class PlanObjectDataFlavor extends AbstractTransferable.ObjectDataFlavor {
		public PlanObjectDataFlavor(Class<?> type) throws ClassNotFoundException {
			// The JVM-local object MIME type passes the objects by reference within this Java
			// process instead of serializing them.
			super(DataFlavor.javaJVMLocalObjectMimeType, type, versionParameter());
		}
	}

	public static class PlanObjectListDataFlavor extends AbstractTransferable.ObjectListDataFlavor {
		public PlanObjectListDataFlavor(Class<?> type) throws ClassNotFoundException {
			super(DataFlavor.javaJVMLocalObjectMimeType, type, versionParameter());
		}
	}
}
